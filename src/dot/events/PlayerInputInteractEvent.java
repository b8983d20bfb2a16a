/*
 * Data-free event signalling a player input to interact.
 */
package dot.events;

public class PlayerInputInteractEvent {

	public PlayerInputInteractEvent() {
	}

}
