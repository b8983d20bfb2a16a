/*
 * Lays the rooms out left to right in one row centred on the area, 5 units apart, and links each
 * room with its neighbours both ways.
 */
package dot.mapgen3.floorlayout.placers;

import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class LineRoomPlacer {
    public void place(MapGenContext map, MapArea area, ArrayList<MapRoom> rooms) {
        int buffer = 5;
        // The sum counts a gap after every room, including the last. Widths 10 and 6 give 26, half
        // 13; with centre x 50, the rooms start at 37 and 52.
        int totalWidth = rooms.stream().map(x -> x.size.width + buffer).mapToInt(Integer::intValue).sum();
        int halfTotalWidth = Utils.half(totalWidth);
        MapPosition center = area.getCenter();
        int xAt = center.x - halfTotalWidth;
        MapRoom lastRoom = null;
        for (MapRoom room : rooms) {
            room.position.x = xAt;
            room.position.y = center.y - Utils.half(room.size.height);

            xAt += room.size.width;
            xAt += buffer;

            if (lastRoom != null)
                room.connectedRooms.add(lastRoom);

            // indexOf returns the first match, so a room listed twice links to the neighbour of
            // its first position. An empty list places nothing.
            int currentIndex = rooms.indexOf(room);
            if (currentIndex < rooms.size() - 1)
                room.connectedRooms.add(rooms.get(currentIndex + 1));

            lastRoom = room;
        }
    }
}
