/*
 * Pathfinding map over a boolean grid indexed [x][y] with the opposite meaning to
 * ValidTilesMapGrid: true cells are blocked. Coordinates outside the array are blocked without
 * indexing it. Straight steps cost 1.0 and diagonals 1.1, and width and height come from the
 * array.
 */
package dot.pathfinding;

import dalrovel.pathfinding.Mover;
import dalrovel.pathfinding.TileBasedMap;

public class ValidTilesMapGridFlipped implements TileBasedMap {

    private final boolean[][] grid;

    public ValidTilesMapGridFlipped(final boolean[][] grid) {
        this.grid = grid;
    }

    @Override
    public boolean blocked(final Mover mover, final int x, final int y) {
        // The pathfinder's ring outside the map counts as blocked.
        if (x < 0 || y < 0 || x >= grid.length || y >= grid[0].length) {
            return true;
        }
        // Example: grid[2][3] true makes (2,3) blocked, while (-1,0) is already blocked by the
        // bounds check.
        return grid[x][y];
    }

    @Override
    public float getCost(final Mover mover, final int sx, final int sy, final int tx, final int ty) {
        if ((sx != tx) && (sy != ty)) {
            return 1.1f;
        } else {
            return 1.0f;
        }
    }

    @Override
    public int getHeightInTiles() {
        return grid[0].length;
    }

    @Override
    public int getWidthInTiles() {
        return grid.length;
    }
}
