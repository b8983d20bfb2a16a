/*
 * Gives every primary and secondary room a spreadBuffer of 2, then hands both lists to MapUtil
 * with a 20 by 20 drop area shifted 10 up and 10 left.
 */
package dot.mapgen3.floorlayout.placers;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;

import dalrovel.map.MapArea;

import java.util.ArrayList;

public class OutsideRoomPlacer {
    public void place(MapGenContext map, MapArea area, ArrayList<MapRoom> primaryRooms, ArrayList<MapRoom> secondaryRooms) {
        ArrayList<MapRoom> allRooms = new ArrayList<>();
        allRooms.addAll(primaryRooms);
        allRooms.addAll(secondaryRooms);
        for (MapRoom room : allRooms)
            room.spreadBuffer = 2;

        MapArea roomDropperArea = area.getCenterArea(20, 20);
        roomDropperArea.position.x -= 10;
        roomDropperArea.position.y -= 10;
        // Secondary rooms are passed before primary ones.
        MapUtil.placeAndSpreadRooms(roomDropperArea, secondaryRooms, primaryRooms);
    }
}
