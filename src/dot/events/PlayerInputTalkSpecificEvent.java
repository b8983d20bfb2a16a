/*
 * Carries the entity that player input chose to talk to.
 */
package dot.events;

import dot.engine.component.Entity;

public class PlayerInputTalkSpecificEvent {
	public final Entity entity;

	public PlayerInputTalkSpecificEvent(Entity entity) {
		this.entity = entity;
	}
}
