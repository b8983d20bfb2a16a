/*
 * Checks that force spreading separates two rooms that start on exactly the same rectangle.
 */
package dot.mapgen3.tools;

import dot.mapgen3.MapRoom;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.*;

class RoomForceSpreaderTest {

    @Test
    void roomsDroppedOnTheSameSpotAreSpreadApart() {
        // Both rooms are 8x6 at (10,10), so no direction between them can come from their offsets.
        MapRoom barn = new MapRoom(10, 10, 8, 6);
        MapRoom field = new MapRoom(10, 10, 8, 6);
        ArrayList<MapRoom> rooms = new ArrayList<>();
        rooms.add(barn);
        rooms.add(field);

        new RoomForceSpreader().execute(rooms);

        assertFalse(barn.intersects(field));
    }
}
