package dot.interaction.playermovement;

import dot.engine.component.Entity;

/**
 * Player wants to apply/use a medicine (heal with an item).
 */
public class PlayerInputMedicineMenuEvent {

	/**
	 * keyPressed always passes service.player here, so this is the player or null.
	 */
	public final Entity target;

	public PlayerInputMedicineMenuEvent(Entity target) {
		this.target = target;
	}
}
