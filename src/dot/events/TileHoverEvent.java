/*
 * Carries the map tile that the pointer is hovering over.
 */
package dot.events;

import dalrovel.map.MapPosition;

public class TileHoverEvent {

	public final MapPosition hoverTile;

	public TileHoverEvent(MapPosition hoverTile) {
		this.hoverTile = hoverTile;
	}

}
