/*
 * placeRooms ignores both its region and its requests, returning a new empty list on every call.
 */
package dot.mapgen3.tools;

import dot.mapgen3.MapRoom;
import dot.mapgen3.RoomPlacementRequest;

import dalrovel.map.MapArea;

import java.util.ArrayList;

public class RoomPlacer {

    public ArrayList<MapRoom> placeRooms(MapArea region, ArrayList<RoomPlacementRequest> roomsToPlace) {
        return new ArrayList<MapRoom>();
    }
}
