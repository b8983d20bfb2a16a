/*
 * Stores a width-by-height array of FactionTile4 indexed as [x][y], filling every cell at
 * construction so lookups never return null. It returns the neighbours of a tile and applies a
 * square influence brush that raises one faction's value on each tile while lowering all others,
 * then clamps the tile.
 */
package dot.prototypes.factionprototype4;

import java.util.ArrayList;

public class FactionGrid4 {
    public final FactionTile4[][] grid;
    public final int width;
    public final int height;

    public FactionGrid4(int width, int height) {
        grid = new FactionTile4[width][height];
        this.width = width;
        this.height = height;

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                grid[x][y] = new FactionTile4(x, y);
            }
        }
    }

    /**
     * Returns up to eight neighbours, clipped at the map edges and excluding the centre tile. For
     * example, corner (0,0) yields 3 tiles.
     */
    public ArrayList<FactionTile4> getSurroundingTiles(int x, int y) {
        ArrayList<FactionTile4> tiles = new ArrayList<>();
        for (int xRel = -1; xRel < 2; ++xRel) {
            int xCo = x + xRel;
            if (xCo < 0 || xCo >= width)
                continue;

            for (int yRel = -1; yRel < 2 ; ++yRel) {

                if (xRel == 0 && yRel == 0)
                    continue;

                int yCo = y + yRel;
                if (yCo < 0 || yCo >= height)
                    continue;

                tiles.add(grid[xCo][yCo]);
            }
        }

        return tiles;
    }

    /**
     * Covers the (2*size+1)-wide square around (x,y), clipped to the map, so size 1 touches up to
     * 9 tiles. factionId must be below MAX_FACTIONS.
     */
    public void exertInfluence(int factionId, int x, int y, int size, float addAmt)  {
        for (int xd = -size; xd <= size; ++xd) {
            for (int yd = -size; yd <= size; ++yd) {
                int xAt = x + xd;
                if (xAt < 0 || xAt >= width) {
                    continue;
                }

                int yAt = y + yd;
                if (yAt < 0 || yAt >= height) {
                    continue;
                }

                FactionTile4 tile = grid[xAt][yAt];
                //Influence locked, do not change
                if (tile.isInfluenceLocked) {
                    continue;
                }

                // With addAmt 25, the faction's value rises by 25 and each rival's falls by 25.
                // Clamp then keeps every value within 0..25, so a single pass can fully flip a
                // tile.
                tile.factionInfluence[factionId] += addAmt;
                for (int f = 0; f < FactionTile4.MAX_FACTIONS; ++f) {
                    if (f == factionId)
                        continue;

                    tile.factionInfluence[f] -= addAmt;
                }


                tile.clamp();
            }
        }
    }
}
