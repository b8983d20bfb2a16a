/*
 * Signals a finished movement animation, with an end-turn flag and an optional escape position.
 */
package dot.events;

import dalrovel.map.MapPosition;

public class PlayerMovementAnimationCompleteEvent {

	public final boolean endTurn;
	public final MapPosition escapePosition;

	/**
	 * Leaves escapePosition null.
	 */
	public PlayerMovementAnimationCompleteEvent(boolean endTurn) {
		this.endTurn = endTurn;
		this.escapePosition = null;
	}

	public PlayerMovementAnimationCompleteEvent(boolean endTurn, MapPosition escapePosition) {
		this.endTurn = endTurn;
		this.escapePosition = escapePosition;
	}
}
