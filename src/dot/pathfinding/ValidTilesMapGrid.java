/*
 * Treats a boolean grid indexed [x][y] as a pathfinding map where true cells are walkable.
 * Straight steps cost 1.0 and diagonals 1.1, and the size comes from the array, with height read
 * from the first column.
 */
package dot.pathfinding;

import dalrovel.pathfinding.Mover;
import dalrovel.pathfinding.TileBasedMap;

public class ValidTilesMapGrid implements TileBasedMap {

    private final boolean[][] grid;

    public ValidTilesMapGrid(boolean[][] grid) {
        this.grid = grid;
    }

    @Override
    public boolean blocked(Mover mover, int x, int y) {
        return (!grid[x][y]);
    }

    @Override
    public float getCost(Mover mover, int sx, int sy, int tx, int ty) {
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
