/*
 * Gives the pathfinder a map view whose blocking test comes from a TileValidator and accounts for
 * creature size. A creature of at most 1 by 1 checks a single tile. A larger one is blocked at a
 * position if any tile of its footprint is blocked, the footprint extending width tiles in +x and
 * height tiles in +y. Straight steps cost 1.0 and diagonal ones 1.1, so one diagonal beats two
 * straight steps (1.1 against 2.0). Width and height are taken as given.
 */
package dot.pathfinding;

import dot.pathfinding.updated.TileValidator;

import dalrovel.map.MapSize;
import dalrovel.pathfinding.Mover;
import dalrovel.pathfinding.TileBasedMap;

public class PathFinderAlgorithm implements TileBasedMap {

    private final TileValidator tileValidator;
    private final MapSize creatureSize;
    protected final boolean isSimplePath;
    private final int width;
    private final int height;

    public PathFinderAlgorithm(final TileValidator tileValidator, final MapSize creatureSize,
                               int width, int height) {
        this.width = width;
        this.height = height;
        this.tileValidator = tileValidator;
        this.creatureSize = creatureSize;

        // Sizes of zero or less also count as simple and take the single-tile check.
        if ((this.creatureSize.height <= 1) && (this.creatureSize.width <= 1)) {
            isSimplePath = true;
        } else {
            isSimplePath = false;
        }
    }

    @Override
    public boolean blocked(final Mover mover, final int x, final int y) {
        if (isSimplePath) {
            return tileValidator.isBlocked(x, y);
        }

        // Example: a 2 by 2 creature at (5,7) checks (5,7), (6,7), (5,8) and (6,8), and stops at
        // the first blocked one.
        for (int xAdd = 0; xAdd < creatureSize.width; xAdd++) {
            for (int yAdd = 0; yAdd < creatureSize.height; yAdd++) {
                int xCo = xAdd + x;
                int yCo = yAdd + y;
                if (tileValidator.isBlocked(xCo, yCo)) {
                    return true;
                }
            }
        }
        return false;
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
