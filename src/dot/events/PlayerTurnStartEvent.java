/*
 * Data-free event signalling the start of the player's turn.
 */
package dot.events;

public class PlayerTurnStartEvent {

	public PlayerTurnStartEvent() {
	}

}
