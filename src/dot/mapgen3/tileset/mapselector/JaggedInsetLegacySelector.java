package dot.mapgen3.tileset.mapselector;

import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.tileset.TileSet;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPerimeter;
import dalrovel.map.MapPosition;

/**
 * Selects a tile set along the perimeter of a given area, creating a jagged inset
 * effect. Useful for "notched" or "uneven" wall or floor designs.
 */
public class JaggedInsetLegacySelector {

    /**
     * A run is forced to flip only once currentLength exceeds this, so it can span maxLength + 1
     * counted tiles; with 3, the flip comes after the 4th.
     */
    private final int maxLength;
    private final double swapChance;
    private final boolean wallCheck;

    public JaggedInsetLegacySelector(final int maxLength, final double swapChance, final boolean wallCheck) {
        this.maxLength = maxLength;
        this.swapChance = swapChance;
        this.wallCheck = wallCheck;
    }

    public MapSelector over(final MapArea mapArea) {

        // 1. Return a MapSelector Lambda
        return (final MapGenContext map, final MapArea area) -> {

            // Create a new TileSet object for this specific execution
            final TileSet result = new TileSet();

            // Safety checks (Minimum dimensions to prevent errors)
            if (mapArea.size.width <= 4 || mapArea.size.height <= 4) {
                // Checks the mapArea given to over, not the area passed at select time; width or
                // height of 4 or less yields an empty set.
                return result; // Return empty set if too small
            }

            // 2. Iterate and Build
            // Scan the perimeter of the provided mapArea
            final MapPerimeter perimeter = mapArea.getPerimeterSimple();
            // A random start state lets the perimeter begin with either a wall run or a gap.
            boolean shouldSetWall = Utils.randBoolean();
            int currentLength = 0;

            for (final MapPosition position : perimeter.positions) {

                // Apply wall check logic
                if (this.wallCheck) {
                    final int outerX = perimeter.getOuterX(position);
                    final int outerY = perimeter.getOuterY(position);
                    if (!map.isWall(outerX, outerY)) {
                        // Skipped tiles do not advance currentLength, so runs count only tiles
                        // whose outer neighbour is a wall.
                        continue;
                    }
                }

                currentLength++;

                // Apply Wall Logic to the internal result set
                if (shouldSetWall && !map.isReserved(position.x, position.y)) {
                    // Reserved tiles are left out but still count toward the run length.
                    result.add(position.x, position.y);
                }

                // Logic for alternating wall/space
                if (currentLength > this.maxLength) {
                    shouldSetWall = !shouldSetWall;
                    currentLength = 0;
                    continue;
                }

                double localSwapChance = this.swapChance;
                if (currentLength == 1) {
                    // A one-tile run is half as likely, e.g. swapChance 0.3 becomes 0.15 on the
                    // first tile.
                    localSwapChance *= 0.5;
                }

                if (Utils.randDouble() < localSwapChance) {
                    shouldSetWall = !shouldSetWall;
                    // Resetting makes the next counted tile the first of a new run.
                    currentLength = 0;
                }
            }

            // Corner Handling
            for (final MapPosition corner : perimeter.corners) {
                // Corners are judged apart from the run state, so they can be added during a gap.
                if (shouldPlaceCorner(map, mapArea, corner.x, corner.y)) {
                    result.add(corner.x, corner.y);
                }
            }

            // 3. Return the populated TileSet
            return result;
        };
    }

    /**
     * Helper to determine if a corner should be filled based on adjacent wall context.
     */
    private boolean shouldPlaceCorner(final MapGenContext map, final MapArea area, final int x, final int y) {
        // Calculate adjacent neighbor coordinates based on which corner we are at
        final int adjX = (x == area.x1()) ? x + 1 : x - 1;
        // Assumes x is x1 or x2 and y is y1 or y2; the step goes inward, e.g. corner (x1, y2)
        // checks (x1+1, y2) and (x1, y2-1).
        final int adjY = (y == area.y1()) ? y + 1 : y - 1;

        // Logical condition: Corner is free, but adjacent points are walls
        if (map.isWall(x, y) || !map.isWall(adjX, y) || !map.isWall(x, adjY)) {
            // Only a non-wall corner with walls on both inward neighbours is filled.
            return false;
        }

        // Check for reserved space in the surrounding 3x3 grid
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                // Any hit from isReservedTileInArea in the 3x3 block around the corner rejects it.
                if (map.isReservedTileInArea(x + dx, y + dy, 0)) {
                    return false;
                }
            }
        }

        return true;
    }
}
