/*
 * Carries the map tile that was clicked, stored as hoverTile.
 */
package dot.events;

import dalrovel.map.MapPosition;

public class TileClickEvent {

	public final MapPosition hoverTile;

	public TileClickEvent(MapPosition hoverTile) {
		this.hoverTile = hoverTile;
	}

}
