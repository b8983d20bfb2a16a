/*
 * Carries a move request; the no-argument form sets isDirectional false and leaves direction null.
 */
package dot.events;

import dalrovel.map.Direction;

public class PlayerInputMoveEvent {

	public final boolean isDirectional;
	public Direction direction;

	public PlayerInputMoveEvent() {
		isDirectional = false;
	}

	public PlayerInputMoveEvent(Direction direction) {
		isDirectional = true;
		this.direction = direction;
	}

}
