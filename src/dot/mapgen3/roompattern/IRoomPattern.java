/*
 * Room pattern contract: check a room's requirements against the map, then apply changes.
 */
package dot.mapgen3.roompattern;

import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;

public interface IRoomPattern {
    boolean meetsRequirements(MapGenContext map, MapRoom mapRoom);
    void _apply(MapGenContext map, MapRoom mapRoom);
}
