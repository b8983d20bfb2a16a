/*
 * Carries the creature entity that player input selected.
 */
package dot.events;

import dot.engine.component.Entity;

public class PlayerInputSelectCreatureEvent {
	public final Entity entity;

	public PlayerInputSelectCreatureEvent(Entity entity) {
		this.entity = entity;
	}
}
