/*
 * Same map view as PathFinderAlgorithm without creature size. Blocking comes straight from the
 * TileValidator for one tile, straight steps cost 1.0 and diagonals 1.1, and the dimensions are
 * fixed at construction. PathFinderService uses it for its field-of-view searches.
 */
package dot.pathfinding;

import dot.pathfinding.updated.TileValidator;

import dalrovel.pathfinding.Mover;
import dalrovel.pathfinding.TileBasedMap;

public class PathFinderAlgorithmNoSize implements TileBasedMap {

    private final TileValidator tileValidator;
    private final int width;
    private final int height;

    public PathFinderAlgorithmNoSize(final TileValidator tileValidator,
                                     int width, int height) {
        this.width = width;
        this.height = height;
        this.tileValidator = tileValidator;
    }

    @Override
    public boolean blocked(final Mover mover, final int x, final int y) {
        return tileValidator.isBlocked(x, y);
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
        return height;
    }

    @Override
    public int getWidthInTiles() {
        return width;
    }
}
