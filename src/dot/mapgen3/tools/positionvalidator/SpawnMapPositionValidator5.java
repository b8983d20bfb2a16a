/*
 * TileMap spawn test that also rejects tiles flagged true in a caller-supplied deny mask, so cells
 * left unset impose nothing beyond the map checks.
 */
package dot.mapgen3.tools.positionvalidator;

import dot.mapgen3.ReserveTileType;
import dot.tilemap.TileMap;

public class SpawnMapPositionValidator5 extends MapPositionValidator {

    private final TileMap map;
    /**
     * Indexed [x][y] and read only for tiles that pass the bounds and map checks, so it must cover
     * the map's in-bounds area.
     */
    private final boolean[][] badTiles;

    public SpawnMapPositionValidator5(TileMap map, boolean[][] badTiles) {
        this.map = map;
        this.badTiles = badTiles;
    }

    @Override
    public boolean isValid(int xLoc, int yLoc) {
        if (!map.isInBounds(xLoc, yLoc)) {
            return false;
        }
        if (map.isBlocked[xLoc][yLoc]) {
            return false;
        }
        if (map.occupied[xLoc][yLoc] != null) {
            return false;
        }
        
        if (map.tileReservation[xLoc][yLoc] == ReserveTileType.Reserved) {
            return false;
        }
        if (map.tileReservation[xLoc][yLoc] == ReserveTileType.Wall) {
            return false;
        }
        
        if (badTiles[xLoc][yLoc]) {
            return false;
        }
        return true;
    }
}
