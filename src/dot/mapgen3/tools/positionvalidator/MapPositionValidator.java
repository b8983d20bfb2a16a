/*
 * Abstract spawn-tile check; the MapPosition overload unpacks x and y and passes them to the
 * coordinate form.
 */
package dot.mapgen3.tools.positionvalidator;

import dalrovel.map.MapPosition;

public abstract class MapPositionValidator {

    public boolean isValid(MapPosition position) {
        return isValid(position.x, position.y);
    }

    public abstract boolean isValid(int x, int y);

}
