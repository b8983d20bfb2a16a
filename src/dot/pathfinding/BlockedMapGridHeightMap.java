/*
 * Adapts a walkability grid and a per-tile weighting table, both indexed [x][y], to the
 * pathfinder's TileBasedMap. True cells are walkable, and each step's cost grows with the weight
 * of the tile entered.
 */
package dot.pathfinding;

import dalrovel.pathfinding.Mover;
import dalrovel.pathfinding.TileBasedMap;

public class BlockedMapGridHeightMap implements TileBasedMap {

    private final boolean[][] grid;
    private final float[][] weighting;

    public BlockedMapGridHeightMap(boolean[][] grid, float[][] weighting) {
        this.grid = grid;
        this.weighting = weighting;
    }

    @Override
    public boolean blocked(Mover mover, int x, int y) {
        return (!grid[x][y]);
    }

    @Override
    public float getCost(Mover mover, int sx, int sy, int tx, int ty) {
        // Diagonal steps add 0.2 to the target weight and straight steps add 0.1; for example, a
        // diagonal move onto a tile weighted 0.5 costs 0.7.
        if ((sx != tx) && (sy != ty)) {
            return weighting[tx][ty] + 0.2f;
        } else {
            return weighting[tx][ty] + 0.1f;
        }
    }

    @Override
    public int getHeightInTiles() {
        // Height is read from the first column, so the grid needs at least one column.
        return grid[0].length;
    }

    @Override
    public int getWidthInTiles() {
        return grid.length;
    }
}
