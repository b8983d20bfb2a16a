/*
 * Owns the simulation's rectangular grid of influence tiles, indexed [x][y] with one tile created
 * per cell up front. Callers read neighbours through getSurroundingTiles, and structures push
 * influence through exertInfluence. exertInfluence edits the tiles in place, so every holder of
 * the grid sees the change at once.
 */
package dot.prototypes.factionprototype2;

import java.util.ArrayList;

public class FactionGrid2 {
    public final FactionTile2[][] grid;
    public final int width;
    public final int height;

    public FactionGrid2(final int width, final int height) {
        grid = new FactionTile2[width][height];
        this.width = width;
        this.height = height;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                grid[x][y] = new FactionTile2(x, y);
            }
        }
    }

    /**
     * Returns the up to eight cells touching (x, y), diagonals included, skipping the centre and
     * anything off the grid. A corner cell yields 3 tiles and a non-corner edge cell yields 5.
     */
    public ArrayList<FactionTile2> getSurroundingTiles(final int x, final int y) {
        final ArrayList<FactionTile2> tiles = new ArrayList<>();
        for (int xRel = -1; xRel < 2; xRel++) {
            final int xCo = x + xRel;
            if (xCo < 0 || xCo >= width) {
                continue;
            }
            for (int yRel = -1; yRel < 2; yRel++) {
                if (xRel == 0 && yRel == 0) {
                    continue;
                }
                final int yCo = y + yRel;
                if (yCo < 0 || yCo >= height) {
                    continue;
                }
                tiles.add(grid[xCo][yCo]);
            }
        }
        return tiles;
    }

    /**
     * Adds addAmt of the given faction to every unlocked tile in the (2*size+1)-wide square
     * centred on (x, y), clipped to the grid. It subtracts the same amount from each other faction
     * and then clamps to 0..100. For example, with size 1 and addAmt 2, a tile at [10, 5, 0, 0, 0]
     * pushed by faction 0 becomes [12, 3, 0, 0, 0]. factionId must lie in 0..MAX_FACTIONS-1 or the
     * array index fails.
     */
    public void exertInfluence(final int factionId, final int x, final int y, final int size, final float addAmt) {
        for (int xd = -size; xd <= size; xd++) {
            for (int yd = -size; yd <= size; yd++) {
                final int xAt = x + xd;
                if (xAt < 0 || xAt >= width) {
                    continue;
                }
                final int yAt = y + yd;
                if (yAt < 0 || yAt >= height) {
                    continue;
                }
                final FactionTile2 tile = grid[xAt][yAt];
                if (!tile.isInfluenceLocked) {
                    tile.factionInfluence[factionId] += addAmt;
                    for (int f = 0; f < FactionTile2.MAX_FACTIONS; f++) {
                        if (f == factionId) {
                            continue;
                        }
                        tile.factionInfluence[f] -= addAmt;
                    }
                    tile.clamp();
                }
            }
        }
    }
}
