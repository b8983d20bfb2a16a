/*
 * Event carrying the nearby entity that moved, in a final field.
 */
package dot.events;

import dot.engine.component.Entity;

public class NearbyEntityMovedEvent {
	public NearbyEntityMovedEvent(Entity entity) {
		super();
		this.entity = entity;
	}

	public final Entity entity;

}
