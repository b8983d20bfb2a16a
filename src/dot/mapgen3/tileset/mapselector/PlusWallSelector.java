package dot.mapgen3.tileset.mapselector;

import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.tileset.TileSet;

import dalrovel.map.MapArea;

/**
 * A selector that identifies tiles for a "Plus" shaped extrusion.
 * <p>
 * The structure consists of a core prongWidth x prongWidth footprint at the target location,
 * plus arms of the same width extending from it in 4 directions until encountering
 * an unsafe tile or the defined maximum prong length.
 */
public class PlusWallSelector {

    /**
     * Maximum segments per arm; 0 yields only the core.
     */
    private final int prongMax;
    private final int prongWidth;

    private static final int EDGE_BUFFER = 2;
    private static final int WALL_CHECK_BUFFER = 2;

    /**
     * Read each time a selector runs, so changing it after at() still affects selectors already
     * created.
     */
    public boolean ignoreWallBuffer = false;

    public PlusWallSelector(final int prongMax, final int prongWidth) {
        this.prongMax = prongMax;
        this.prongWidth = prongWidth;
    }

    /**
     * Creates a selector centered at the specific start coordinates.
     */
    public MapSelector at(final int xCenter, final int yCenter) {
        return (final MapGenContext map, final MapArea area) -> {
            final TileSet result = new TileSet();

            // 1. Validate the core footprint (prongWidth x prongWidth)
            for (int dx = 0; dx < this.prongWidth; dx++) {
                for (int dy = 0; dy < this.prongWidth; dy++) {
                    // The core is anchored with (xCenter, yCenter) as its top-left tile, not
                    // centred on it.
                    final int cx = xCenter + dx;
                    final int cy = yCenter + dy;
                    if (!isSafe(map, area, cx, cy)) {
                        // Any unsafe core tile discards the partial core and yields an empty set.
                        return new TileSet(); // Return empty if any part of the core is unsafe
                    }
                    result.add(cx, cy);
                }
            }

            // 2. Extend the arms
            extend(map, area, result, xCenter, yCenter - 1, 0, -1, true);  // North
            extend(map, area, result, xCenter, yCenter + this.prongWidth, 0, 1, true);  // South
            extend(map, area, result, xCenter - 1, yCenter, -1, 0, false); // West
            extend(map, area, result, xCenter + this.prongWidth, yCenter, 1, 0, false);  // East

            return result;
        };
    }

    /**
     * Helper to build an arm of the plus shape.
     * Supports 1xN or NxN expansion based on prongWidth.
     */
    private void extend(final MapGenContext map, final MapArea area, final TileSet set,
                        final int sx, final int sy, final int dx, final int dy, final boolean vert) {
        // Each step adds one prongWidth-wide slice; with width 2 and prongMax 3, north from
        // (10,10) covers y 9, 8, 7 at x 10..11.
        for (int len = 0; len < this.prongMax; len++) {
            // Check every line of the prong's width for this segment
            boolean segmentValid = true;
            for (int w = 0; w < this.prongWidth; w++) {
                // Vertical arms spread w across x and advance along y; horizontal arms do the
                // opposite.
                int tx = vert ? sx + w + (len * dx) : sx + (len * dx);
                int ty = vert ? sy + (len * dy) : sy + w + (len * dy);

                if (!isSafe(map, area, tx, ty)) {
                    segmentValid = false;
                    break;
                }
            }

            if (!segmentValid) {
                // Arms stay contiguous: the first unsafe slice ends the arm.
                return; // Stop extending this arm if any part of the combined width is unsafe
            }

            // Add the segment if valid
            for (int w = 0; w < this.prongWidth; w++) {
                int tx = vert ? sx + w + (len * dx) : sx + (len * dx);
                int ty = vert ? sy + (len * dy) : sy + w + (len * dy);
                set.add(tx, ty);
            }
        }
    }

    /**
     * A tile is unsafe if:
     * 1. It is blocked or reserved.
     * 2. It is within the EDGE_BUFFER of the area boundary.
     * 3. It has a Wall within the WALL_CHECK_BUFFER radius.
     */
    private boolean isSafe(final MapGenContext map, final MapArea area, final int x, final int y) {
        // Basic occupancy checks
        if (map.isBlocked(x, y) || map.isReserved(x, y)) {
            return false;
        }

        // Edge Protection: Check if outside the "Keep-Out" zone
        if (x < area.x1() + EDGE_BUFFER || x > area.x2() - EDGE_BUFFER ||
                y < area.y1() + EDGE_BUFFER || y > area.y2() - EDGE_BUFFER) {
            // With EDGE_BUFFER 2 and x1 = 0, x2 = 10, only x 2..8 pass.
            return false;
        }

        // Wall Proximity Check (skipped when ignoreWallBuffer is set)
        if (!this.ignoreWallBuffer) {
            // Scans a 5x5 window centred on (x, y); these coordinates can lie outside the area.
            for (int cx = x - WALL_CHECK_BUFFER; cx <= x + WALL_CHECK_BUFFER; cx++) {
                for (int cy = y - WALL_CHECK_BUFFER; cy <= y + WALL_CHECK_BUFFER; cy++) {
                    if (map.isWall(cx, cy)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }
}
