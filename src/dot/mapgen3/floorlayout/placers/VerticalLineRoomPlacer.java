/*
 * Stacks the rooms top to bottom in one column centred on the area, 5 units apart, and links each
 * room with the rooms before and after it.
 */
package dot.mapgen3.floorlayout.placers;

import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class VerticalLineRoomPlacer {
    public void place(MapGenContext map, MapArea area, ArrayList<MapRoom> rooms) {
        int buffer = 5;
        // The sum counts a gap after every room. Heights 8 and 4 give (8+5)+(4+5)=22, half 11;
        // with centre y 30, the rooms sit at y=19 and y=32.
        int totalHeight = rooms.stream().map(x -> x.size.height + buffer).mapToInt(Integer::intValue).sum();
        int halfTotalHeight = Utils.half(totalHeight);
        MapPosition center = area.getCenter();
        int yAt = center.y - halfTotalHeight;
        MapRoom lastRoom = null;
        for (MapRoom room : rooms) {
            room.position.y = yAt;
            room.position.x = center.x - Utils.half(room.size.width);

            yAt += room.size.height;
            yAt += buffer;

            if (lastRoom != null)
                room.connectedRooms.add(lastRoom);

            // An empty list places nothing; a room listed twice links to the neighbour of its
            // first position, because indexOf returns the first match.
            int currentIndex = rooms.indexOf(room);
            if (currentIndex < rooms.size() - 1)
                room.connectedRooms.add(rooms.get(currentIndex + 1));

            lastRoom = room;
        }
    }
}
