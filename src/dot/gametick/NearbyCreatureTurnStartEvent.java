/*
 * Event object carrying the single entity whose turn is starting.
 */
package dot.gametick;

import dot.engine.component.Entity;

public class NearbyCreatureTurnStartEvent {
    public Entity entity;

    public NearbyCreatureTurnStartEvent(Entity entity) {
        this.entity = entity;
    }
}
