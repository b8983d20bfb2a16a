/*
 * Selectors return this callback, which turns a map context and area into a TileSet.
 */
package dot.mapgen3.tileset.mapselector;

import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.tileset.TileSet;

import dalrovel.map.MapArea;

public interface MapSelector {
    TileSet select(MapGenContext map, MapArea area);
}
