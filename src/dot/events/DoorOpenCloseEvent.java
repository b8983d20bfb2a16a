/*
 * Event carrying a door entity. The reference stays assignable after construction.
 */
package dot.events;

import dot.engine.component.Entity;

public class DoorOpenCloseEvent {
	
	public DoorOpenCloseEvent(Entity doorEntity) {
		this.doorEntity = doorEntity;
	}

	public Entity doorEntity;

}
