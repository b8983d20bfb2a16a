/*
 * Carries the entity that player input chose to attack.
 */
package dot.events;

import dot.engine.component.Entity;

public class PlayerInputAttackEntityEvent {

	public final Entity entity;

	public PlayerInputAttackEntityEvent(Entity entity) {
		this.entity = entity;
	}
}
