package dot.factions;

import dalrovel.map.MapPosition;

import java.util.ArrayList;

/**
 * Territory edges on the faction grid, which faction armies patrol. An edge tile is led by the
 * faction and borders an open tile that the faction does not lead. Blocked tiles (water,
 * mountains) never make a border.
 */
public class FactionGridUtil {

    /**
     * Edge tiles are looked for in a square of this many tiles each way around the army.
     */
    public static final int PatrolSearchDistance = 10;

    public static boolean isEdgeTile(MapPosition myPosition, FactionGrid factionGrid, int x, int y, int factionId,
                                     boolean[][] isBlocked) {
        if (x < 0 || x >= factionGrid.width) return false;
        if (y < 0 || y >= factionGrid.height) return false;
        if (factionGrid.grid[x][y].getLeading() != factionId) return false;

        for (FactionTile tile : factionGrid.getSurroundingTiles(x, y)) {
            if (isBlocked[tile.x][tile.y]) continue;
            if (tile.getLeading() != factionId) return true;
        }
        return false;
    }

    /**
     * Open edge tiles of the faction around the position; empty when there are none.
     */
    public static ArrayList<MapPosition> getNearbyEdgeTiles(MapPosition myPosition, FactionGrid factionGrid, int factionId,
                                                            boolean[][] isBlocked) {
        ArrayList<MapPosition> edgeTiles = new ArrayList<>();
        for (int dx = -PatrolSearchDistance; dx <= PatrolSearchDistance; dx++) {
            for (int dy = -PatrolSearchDistance; dy <= PatrolSearchDistance; dy++) {
                int x = myPosition.x + dx;
                int y = myPosition.y + dy;
                if (x < 0 || x >= factionGrid.width) continue;
                if (y < 0 || y >= factionGrid.height) continue;
                if (isBlocked[x][y]) continue;
                if (isEdgeTile(myPosition, factionGrid, x, y, factionId, isBlocked)) {
                    edgeTiles.add(new MapPosition(x, y));
                }
            }
        }
        return edgeTiles;
    }
}
