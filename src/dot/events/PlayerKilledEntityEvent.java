/*
 * Reports an entity the player killed, its killer and the killing attack; fields stay writable.
 */
package dot.events;

import dot.combat.AttackResult;
import dot.engine.component.Entity;

public class PlayerKilledEntityEvent {

	public Entity killedBy;
	public Entity entity;
	public AttackResult killingAttack;

	/**
	 * Arguments come as entity, killedBy, killingAttack, unlike the field declaration order.
	 */
	public PlayerKilledEntityEvent(Entity entity, Entity killedBy, AttackResult killingAttack) {
		this.entity = entity;
		this.killedBy = killedBy;
		this.killingAttack = killingAttack;
	}

}
