/*
 * Drops the given rooms into a 20 by 20 area taken from the floor area, shifted 10 up and 10 left,
 * and lets MapUtil spread them.
 */
package dot.mapgen3.floorlayout.placers;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;

import dalrovel.map.MapArea;

import java.util.ArrayList;

public class ClumpRoomPlacer {
    public void place(MapGenContext map, MapArea area, ArrayList<MapRoom> rooms) {
        MapArea roomDropperArea = area.getCenterArea(20, 20);
        roomDropperArea.position.x -= 10;
        roomDropperArea.position.y -= 10;
        MapUtil.placeAndSpreadRooms(roomDropperArea, rooms);
    }
}
