/*
 * Carries the start and end map positions of a pending player move.
 */
package dot.events;

import dalrovel.map.MapPosition;

public class PlayerIsToMoveEvent {

	public final MapPosition from;
	public final MapPosition to;

	public PlayerIsToMoveEvent(MapPosition from, MapPosition to) {
		this.from = from;
		this.to = to;
	}

}
