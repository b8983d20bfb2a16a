/*
 * Carries the map positions that became newly seen when the player's field of view updated. The
 * list is stored by reference.
 */
package dot.events;

import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class PlayerFovUpdatedEvent {
	public final ArrayList<MapPosition> newlySeenTiles;
	
	public PlayerFovUpdatedEvent(ArrayList<MapPosition> newlySeenTiles) {
		this.newlySeenTiles = newlySeenTiles;
	}
}
