/*
 * Carries the feature entity that player input chose to pick up.
 */
package dot.events;

import dot.engine.component.Entity;

public class PlayerInputPickupFeatureEvent {

	public final Entity entity;

	public PlayerInputPickupFeatureEvent(Entity featureEntity) {
		this.entity = featureEntity;
	}

}
