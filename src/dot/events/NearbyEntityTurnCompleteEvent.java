/*
 * Event carrying the nearby entity whose turn completed, held in a final field.
 */
package dot.events;

import dot.engine.component.Entity;

public class NearbyEntityTurnCompleteEvent {
	public NearbyEntityTurnCompleteEvent(Entity entity) {
		super();
		this.entity = entity;
	}


	public final Entity entity;

}
