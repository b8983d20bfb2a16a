/*
 * Checks that pulling a room towards a centre point ends with the room inside the area, both when
 * the centre lies near the edge and when the room starts outside.
 */
package dot.mapgen3.tools;

import dot.mapgen3.MapRoom;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.*;

class RoomClumperTest {

    @Test
    void aRoomPulledTowardsACentreNearTheEdgeStaysInsideTheArea() {
        MapArea area = new MapArea(0, 0, 20, 20);
        // The hall covers x 0 to 9. A pull towards x 18 would carry its east side past the area's
        // edge at x 19.
        MapRoom hall = new MapRoom(0, 5, 10, 4);
        ArrayList<MapRoom> rooms = new ArrayList<>();
        rooms.add(hall);

        new RoomClumper().clumpRoom(rooms, hall, area, new MapPosition(18, 7));

        assertTrue(area.contains(hall));
    }

    @Test
    void aRoomOutsideTheAreaIsStillPulledIn() {
        MapArea area = new MapArea(0, 0, 20, 20);
        // The hut covers x 25 to 28, wholly east of the 20-wide area.
        MapRoom hut = new MapRoom(25, 8, 4, 4);
        ArrayList<MapRoom> rooms = new ArrayList<>();
        rooms.add(hut);

        new RoomClumper().clumpRoom(rooms, hut, area, new MapPosition(10, 10));

        assertTrue(area.contains(hut));
    }
}
