/*
 * Context-based spawn test that also requires the tile to be true in a caller-supplied allow mask,
 * checked last after the bounds, blocking, occupancy and reservation checks.
 */
package dot.mapgen3.tools.positionvalidator;

import dot.mapgen3.ReserveTileType;
import dot.mapgen3.events.MapGenContext;

public class SpawnMapPositionValidator4 extends MapPositionValidator {

    private final MapGenContext map;
    /**
     * Indexed [x][y]. A fresh boolean array is all false, so any cell left unset rejects its tile,
     * and the mask must cover every in-bounds tile.
     */
    private final boolean[][] validTiles;

    public SpawnMapPositionValidator4(MapGenContext map, boolean[][] validTiles) {
        this.map = map;
        this.validTiles = validTiles;
    }

    @Override
    public boolean isValid(int xLoc, int yLoc) {
        if (!map.isInBounds(xLoc, yLoc)) {
            return false;
        }
        if (map.isBlocked[xLoc][yLoc]) {
            return false;
        }
        if (map.isOccupied[xLoc][yLoc]) {
            return false;
        }
        if (map.tileReservation[xLoc][yLoc] == ReserveTileType.Reserved) {
            return false;
        }
        if (map.tileReservation[xLoc][yLoc] == ReserveTileType.Wall) {
            return false;
        }
        if (!validTiles[xLoc][yLoc]) {
            return false;
        }
        return true;
    }

}
