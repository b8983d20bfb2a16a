package dot.prototypes.factionprototype4;

import dalrovel.map.MapPosition;

import java.util.ArrayList;

/**
 * Territory edges of an agent's faction: tiles it leads that border an open tile it does not
 * lead. Blocked tiles never make a border.
 */
public class FactionGridUtil {

    public static boolean isEdgeTile(FactionAgent4 entity, FactionGrid4 factionGrid, int x, int y, boolean[][] isBlocked) {
        if (x < 0 || x >= factionGrid.width) return false;
        if (y < 0 || y >= factionGrid.height) return false;
        if (factionGrid.grid[x][y].getLeading() != entity.factionId) return false;

        for (FactionTile4 tile : factionGrid.getSurroundingTiles(x, y)) {
            if (isBlocked[tile.x][tile.y]) continue;
            if (tile.getLeading() != entity.factionId) return true;
        }
        return false;
    }

    /**
     * Every open edge tile of the agent's faction on the grid; empty when there are none.
     */
    public static ArrayList<MapPosition> getEdgeTiles(FactionAgent4 entity, FactionGrid4 factionGrid, boolean[][] isBlocked) {
        ArrayList<MapPosition> edgeTiles = new ArrayList<>();
        for (int x = 0; x < factionGrid.width; x++) {
            for (int y = 0; y < factionGrid.height; y++) {
                if (isBlocked[x][y]) continue;
                if (isEdgeTile(entity, factionGrid, x, y, isBlocked)) {
                    edgeTiles.add(new MapPosition(x, y));
                }
            }
        }
        return edgeTiles;
    }
}
