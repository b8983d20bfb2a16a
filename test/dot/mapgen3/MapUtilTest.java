/*
 * Checks that choosing far-apart rooms returns all of them when the count asked for equals the
 * number of rooms.
 */
package dot.mapgen3;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class MapUtilTest {

    @Test
    void selectFarApartRoomsPicksEveryRoomWhenAskedForAllOfThem() {
        // Three 5x5 rooms, at the origin, 20 tiles east and 20 tiles south.
        List<MapRoom> rooms = List.of(new MapRoom(0, 0, 5, 5), new MapRoom(20, 0, 5, 5), new MapRoom(0, 20, 5, 5));

        ArrayList<MapRoom> selected = MapUtil.selectFarApartRooms(rooms, 3);

        // Asking for 3 out of 3 has to return every room, whatever the distance rules are.
        assertEquals(3, selected.size());
        assertTrue(selected.containsAll(rooms));
    }
}
