/*
 * Spawn test on a TileMap that passes a tile only when it is in bounds, not blocked, unoccupied,
 * not Reserved or Wall, and not reported visible by the supplied FieldOfView; the view is
 * consulted only after every map check has passed.
 */
package dot.mapgen3.tools.positionvalidator;

import dot.fieldofview.FieldOfView;
import dot.mapgen3.ReserveTileType;
import dot.tilemap.TileMap;

public class SpawnMapPositionValidator3 extends MapPositionValidator {

    private final TileMap map;
    /**
     * Queried on each call rather than cached, so the result follows the view's state at call
     * time.
     */
    private final FieldOfView fov;

    public SpawnMapPositionValidator3(TileMap map, FieldOfView fieldOfView) {
        this.map = map;
        this.fov = fieldOfView;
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
        
        // reject positions currently in view
        if (fov.isVisible(xLoc, yLoc)) {
            return false;
        }
        return true;
    }
}
