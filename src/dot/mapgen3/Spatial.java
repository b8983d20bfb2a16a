/*
 * Rectangle contract for map objects: position, size and edge coordinates.
 */
package dot.mapgen3;

import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public interface Spatial {
    MapPosition getMapPosition();
    MapSize getMapSize();
    double x1();
    double x2();
    double y1();
    double y2();
}
