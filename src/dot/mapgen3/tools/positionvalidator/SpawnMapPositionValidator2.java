/*
 * Runs the same spawn test against a TileMap instead of a generation context: the tile must be in
 * bounds, not blocked, have no occupant, and not be reserved as Reserved or Wall.
 */
package dot.mapgen3.tools.positionvalidator;

import dot.mapgen3.ReserveTileType;
import dot.tilemap.TileMap;

public class SpawnMapPositionValidator2 extends MapPositionValidator {

    private final TileMap map;

    public SpawnMapPositionValidator2(TileMap map) {
        this.map = map;
    }

    @Override
    public boolean isValid(int xLoc, int yLoc) {
        if (!map.isInBounds(xLoc, yLoc)) {
            return false;
        }
        if (map.isBlocked[xLoc][yLoc]) {
            return false;
        }
        // Occupancy here is an object slot, and any non-null entry rejects the tile.
        if (map.occupied[xLoc][yLoc] != null) {
            return false;
        }
        if (map.tileReservation[xLoc][yLoc] == ReserveTileType.Reserved) {
            return false;
        }
        if (map.tileReservation[xLoc][yLoc] == ReserveTileType.Wall) {
            return false;
        }
        return true;
    }

}
