/*
 * Carries the entity that died and the entity credited with the kill. The one-argument constructor
 * leaves killedBy null, so listeners must allow for no killer.
 */
package dot.events;

import dot.engine.component.Entity;

public class EntityDiedEvent {

	public Entity killedBy;
	public Entity entity;

	public EntityDiedEvent(Entity entity, Entity killedBy) {
		this.entity = entity;
		this.killedBy = killedBy;
	}


	public EntityDiedEvent(Entity entity)
	{
		this.entity = entity;
		this.killedBy = null;
	}

}
