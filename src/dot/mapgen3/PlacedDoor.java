/*
 * A door placed at a map position, optionally locked. Every constructor leaves unlockDirection and
 * doorKey null.
 */
package dot.mapgen3;

import dalrovel.map.Direction;
import dalrovel.map.MapPosition;

public class PlacedDoor {
	public MapPosition position;
	public boolean isLocked;
	public Direction unlockDirection;
	public String doorKey;
	/**
	 * Keeps the caller's MapPosition object rather than a copy.
	 */
	public PlacedDoor(MapPosition position) {
		this.position = position;
		this.isLocked = false;
		this.unlockDirection = null;
	}
	public PlacedDoor(int x, int y) {
		this.position = new MapPosition(x,y);
		this.isLocked = false;
		this.unlockDirection = null;
	}
	public PlacedDoor(int x, int y, boolean isLocked) {
		this.position = new MapPosition(x,y);
		this.isLocked = isLocked;
		this.unlockDirection = null;
	}
}
