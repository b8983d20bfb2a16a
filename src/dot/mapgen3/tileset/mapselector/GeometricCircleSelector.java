package dot.mapgen3.tileset.mapselector;

import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.tileset.TileSet;

import dalrovel.map.MapArea;

/**
 * A selector that fills a geometric circle using distance calculations.
 * <p>
 * Unlike the CircleFillSelector (which behaves like a stamp/BFS), this selects
 * every tile of the area within the given radius of (xCenter, yCenter).
 */
public class GeometricCircleSelector {

    private final int radius;

    public GeometricCircleSelector(final int radius) {
        this.radius = radius;
    }

    /**
     * Returns a MapSelector that fills a geometric circle centered at the given coordinates.
     *
     * @param xCenter The center X coordinate.
     * @param yCenter The center Y coordinate.
     * @return A MapSelector performing the fill.
     */
    public MapSelector at(final int xCenter, final int yCenter) {
        // The map is not consulted, so walls and reserved tiles inside the circle are selected
        // too.
        return (final MapGenContext map, final MapArea area) -> {
            final TileSet result = new TileSet();
            // Comparing squares avoids a square root; radius 3 gives 9, so offset (3,0) is in and
            // (2,3), at 13, is out.
            final int radiusSquared = this.radius * this.radius;

            // Iterate over the bounding box of the area
            for (int x = area.x1(); x <= area.x2(); x++) {
                // Only tiles of the area are tested, so a circle reaching past it or centred
                // outside it is clipped.
                for (int y = area.y1(); y <= area.y2(); y++) {
                    final int dx = x - xCenter;
                    final int dy = y - yCenter;
                    final int distanceSquared = (dx * dx) + (dy * dy);

                    // Check if point is inside the circle
                    if (distanceSquared <= radiusSquared) {
                        result.add(x, y);
                    }
                }
            }
            return result;
        };
    }
}
