/*
 * Accepts a spawn tile only when it lies inside the generation context and is not blocked, not
 * occupied, and not reserved as Reserved or Wall; the first check that fails returns false.
 */
package dot.mapgen3.tools.positionvalidator;

import dot.mapgen3.ReserveTileType;
import dot.mapgen3.events.MapGenContext;

public class SpawnMapPositionValidator extends MapPositionValidator {

    private final MapGenContext map;

    public SpawnMapPositionValidator(MapGenContext map) {
        this.map = map;
    }

    @Override
    public boolean isValid(int xLoc, int yLoc) {
        // Runs first so the array lookups below never get an out-of-range index.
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
        return true;
    }

}
