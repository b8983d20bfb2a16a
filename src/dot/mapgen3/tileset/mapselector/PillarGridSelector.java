package dot.mapgen3.tileset.mapselector;

import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.tileset.TileSet;

import dalrovel.map.MapArea;

/**
 * Generates a grid of "Pillars" (rectangular blocks) within a defined area.
 * <p>
 * The pillars maintain a specific spacing and wall buffer around them.
 * The grid is centered within the provided MapArea.
 */
public class PillarGridSelector {

    private final int pillarWidth;
    private final int pillarHeight;
    private final int spacing;
    private final int wallPadding;

    public PillarGridSelector(final int pillarWidth, final int pillarHeight, final int spacing, final int wallPadding) {
        this.pillarWidth = pillarWidth;
        this.pillarHeight = pillarHeight;
        this.spacing = spacing;
        this.wallPadding = wallPadding;
    }

    /**
     * Returns a MapSelector that generates the pillar grid over the defined target area.
     *
     * @param targetArea The area where the pillars should be placed.
     * @return A MapSelector producing the pillar tiles.
     */
    public MapSelector over(final MapArea targetArea) {
        // targetArea sets the layout; boundaryArea only limits the per-pillar safety check.
        return (final MapGenContext map, final MapArea boundaryArea) -> {
            final TileSet result = new TileSet();

            // 1. Calculate available space minus wall padding
            final int availW = targetArea.size.width - (2 * this.wallPadding);
            final int availH = targetArea.size.height - (2 * this.wallPadding);

            // Ensure we have enough space to place at least one pillar
            if (availW < this.pillarWidth || availH < this.pillarHeight) {
                // Too little room for one pillar yields an empty set.
                return result;
            }

            // 2. Calculate Grid Capacity
            // Formula: capacity = (totalSpace + spacing) / (itemSize + spacing)
            final int cols = (availW + this.spacing) / (this.pillarWidth + this.spacing);
            final int rows = (availH + this.spacing) / (this.pillarHeight + this.spacing);

            // 3. Calculate Total Grid Dimensions (for centering)
            final int gridW = (cols * this.pillarWidth) + ((cols - 1) * this.spacing);
            final int gridH = (rows * this.pillarHeight) + ((rows - 1) * this.spacing);

            // 4. Calculate Offset to Center the Grid in the TargetArea
            final int offsetX = (targetArea.size.width - gridW) / 2;
            final int offsetY = (targetArea.size.height - gridH) / 2;

            // Start coordinates for the very first pillar (top-left)
            // Note: We do NOT subtract wallPadding from start positions because
            // the offsetX/Y calculation already accounts for the center of the available grid space
            // which includes the padding margins.
            final int startX = targetArea.x1() + offsetX;
            final int startY = targetArea.y1() + offsetY;

            // 5. Generate Pillars
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    // Consecutive pillars start pillarWidth + spacing apart.
                    final int px = startX + (c * (this.pillarWidth + this.spacing));
                    final int py = startY + (r * (this.pillarHeight + this.spacing));

                    // Check safety: Ensure the pillar AND its wallPadding fit in the boundaryArea
                    // and don't overlap reserved tiles/walls.
                    if (isPillarSafe(map, boundaryArea, px, py)) {
                        // A failed check drops only this pillar; the rest of the grid still
                        // places, leaving gaps.
                        for (int dx = 0; dx < this.pillarWidth; dx++) {
                            for (int dy = 0; dy < this.pillarHeight; dy++) {
                                result.add(px + dx, py + dy);
                            }
                        }
                    }
                }
            }

            return result;
        };
    }

    /**
     * Verifies if the pillar and its surrounding buffer zone are clear,
     * in bounds, and unoccupied.
     */
    private boolean isPillarSafe(final MapGenContext map, final MapArea boundaryArea, final int startX, final int startY) {
        // Check the area the pillar occupies PLUS the wallPadding
        final int checkX1 = startX - this.wallPadding;
        final int checkY1 = startY - this.wallPadding;
        // The checked rectangle is the pillar grown by wallPadding on each side; a 2x2 pillar at
        // (5,5) with padding 1 checks 4..7 on both axes.
        final int checkX2 = startX + this.pillarWidth - 1 + this.wallPadding;
        final int checkY2 = startY + this.pillarHeight - 1 + this.wallPadding;

        for (int x = checkX1; x <= checkX2; x++) {
            for (int y = checkY1; y <= checkY2; y++) {
                // 1. Boundary Check: Stop if we are outside the generator's allowed boundaryArea
                if (x < boundaryArea.x1() || x > boundaryArea.x2() || y < boundaryArea.y1() || y > boundaryArea.y2()) {
                    // boundaryArea bounds are inclusive.
                    return false;
                }

                // 2. Occupancy Check: Ensure no walls, blocked, or reserved tiles exist in this footprint
                if (map.isWall(x, y) || map.isBlocked(x, y) || map.isReserved(x, y)) {
                    // Pillars chosen earlier in this call are held only in the result set, which
                    // this check does not consult.
                    return false;
                }
            }
        }
        return true;
    }
}
