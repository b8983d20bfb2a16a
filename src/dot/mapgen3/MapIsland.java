/*
 * Wraps a list of map positions; the constructor stores the given list itself, not a copy.
 */
package dot.mapgen3;

import dalrovel.map.MapPosition;

import java.util.List;

public class MapIsland {
	
	public List<MapPosition> tiles;
	
	public MapIsland(List<MapPosition> tiles) {
		this.tiles = tiles;
	}
	
}
