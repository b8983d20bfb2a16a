/*
 * Holds the per-tile faction influence grid, indexed [x][y], with every tile created up front. It
 * also applies square-area influence changes in which factions 0 and 1 pull against each other.
 */
package dot.prototypes.factionprototype3;

import java.util.ArrayList;

public class FactionGrid3 {
    public final FactionTile3[][] grid;
    public final int width;
    public final int height;

    public FactionGrid3(int width, int height) {
        this.grid = new FactionTile3[width][height];
        this.width = width;
        this.height = height;

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                grid[x][y] = new FactionTile3(x, y);
            }
        }
    }

    /**
     * Returns up to eight neighbours of (x,y), clipped at the border and excluding the centre: a
     * corner gives 3 and a non-corner border tile gives 5.
     */
    public ArrayList<FactionTile3> getSurroundingTiles(int x, int y) {
        ArrayList<FactionTile3> tiles = new ArrayList<>();
        for (int xRel = -1; xRel < 2; xRel++) {
            int xCo = x + xRel;
            if (xCo < 0 || xCo >= this.width) {
                continue;
            }
            for (int yRel = -1; yRel < 2; yRel++) {
                if (xRel == 0 && yRel == 0) {
                    continue;
                }

                int yCo = y + yRel;
                if (yCo < 0 || yCo >= this.height) {
                    continue;
                }

                tiles.add(this.grid[xCo][yCo]);
            }
        }
        return tiles;
    }

    /**
     * Works over the square of radius size around (x,y), clipped at the border and skipping
     * influence-locked tiles. It adds addAmt for factionId, subtracts it from whichever of
     * factions 0 and 1 is not factionId, then clamps the tile. Example: size 1 at (0,0) touches 4
     * tiles, while size 0 touches only (x,y).
     */
    public void exertInfluence(int factionId, int x, int y, int size, float addAmt) {
        for (int xd = -size; xd <= size; xd++) {
            for (int yd = -size; yd <= size; yd++) {
                int xAt = x + xd;
                if (xAt < 0 || xAt >= this.width) {
                    continue;
                }
                int yAt = y + yd;
                if (yAt < 0 || yAt >= this.height) {
                    continue;
                }
                FactionTile3 tile = this.grid[xAt][yAt];
                if (tile.isInfluenceLocked) {
                    continue;
                }

                tile.factionInfluence[factionId] += addAmt;
                for(int f = 0; f < 2; f++) {
                    if (f != factionId) {
                        tile.factionInfluence[f] -= addAmt;
                    }
                }
                tile.clamp();
            }
        }
    }

}
