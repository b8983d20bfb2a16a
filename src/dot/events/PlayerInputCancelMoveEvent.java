/*
 * Data-free event signalling that player input cancelled a move.
 */
package dot.events;

public class PlayerInputCancelMoveEvent {

	public PlayerInputCancelMoveEvent() {
	}

}
