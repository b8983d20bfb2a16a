/*
 * Reports an entity the player saw die and its killer; fields stay writable.
 */
package dot.events;

import dot.engine.component.Entity;

public class PlayerWatchedEntityDieEvent {

	public Entity killedBy;
	public Entity entity;

	public PlayerWatchedEntityDieEvent(Entity entity, Entity killedBy) {
		this.entity = entity;
		this.killedBy = killedBy;
	}

}
