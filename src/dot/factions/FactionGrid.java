/*
 * Stores a rectangular map of FactionTile objects addressed as grid[x][y], all created up front by
 * the constructor. getSurroundingTiles gathers the neighbours of a cell. exertInfluence pushes one
 * faction's influence over a square area and lowers every other faction's influence by the same
 * amount.
 */
package dot.factions;

import java.io.Serializable;
import java.util.ArrayList;

public class FactionGrid implements Serializable {

    private static final long serialVersionUID = -328683365412174130L;

    public FactionGrid (short width, short height) {
        this.grid = new FactionTile[width][height];
        this.width = width;
        this.height = height;
        for (short x = 0; x < width; x++) {
            for (short y = 0; y < height; y++) {
                grid[x][y] = new FactionTile(x, y);
            }
        }
    }
 
    public final FactionTile[][] grid;

    public final short width;

    public final short height;

    public ArrayList<FactionTile> getSurroundingTiles(int x, int y) {
        ArrayList<FactionTile> tiles = new ArrayList<>();

        // Covers up to eight cells around (x,y), clipped at the edges, so a corner cell yields 3.
        for (int xRel = -1; xRel < 2; xRel++) {
            int xCo = x + xRel;
            if (xCo < 0 || xCo >= this.width) continue;
            for (int yRel = -1; yRel < 2; yRel++) {
                if (xRel == 0 && yRel == 0) continue;
                int yCo = y + yRel;
                if (yCo < 0 || yCo >= this.height) continue;
                tiles.add(this.grid[xCo][yCo]);
            }
        }
        return tiles;
    }

    public void exertInfluence(int factionId, int x, int y, int size, float addAmt) {
        // Affects the square of side 2*size+1 around (x,y), so size 1 gives 3x3; size 0 touches
        // one tile and a negative size touches none.
        for (int xd = -size; xd <= size; xd++) {
            int xAt = x + xd;
            if (xAt < 0 || xAt >= this.width) continue;
            for (int yd = -size; yd <= size; yd++) {
                int yAt = y + yd;
                if (yAt < 0 || yAt >= this.height) continue;
                FactionTile tile = this.grid[xAt][yAt];
                // Locked tiles keep their influence; on the other tiles, clamp runs after every
                // faction's value has changed.
                if (tile.isInfluenceLocked) continue;
                tile.factionInfluence[factionId] += addAmt;
                for (int f = 0; f < DefinedFactionConstants.MAX_FACTIONS; f++) {
                    if (f == factionId) continue;
                    tile.factionInfluence[f] -= addAmt;
                }
                tile.clamp();
            }
        }
    }

}
