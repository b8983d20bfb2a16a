/*
 * Checks that the hole pattern in a room three tiles wide leaves the room's last column free of
 * pits.
 */
package dot.mapgen3.roompattern;

import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RoomPatternsTest {

    @Test
    void holesInAThreeWideRoomKeepTheLastColumnClear() {
        MapGenContext map = new MapGenContext(20, 20);
        // The room covers x 2 to 4 and y 2 to 9, so x 4 is its last column.
        MapRoom room = new MapRoom(2, 2, 3, 8);

        RoomPatterns.PlaceHoles._apply(map, room);

        // Every row of the room is checked, and a blocked tile in column 4 fails with its y.
        for (int y = 2; y < 10; y++) {
            assertFalse(map.isBlocked[4][y], "pit in the room's last column at y " + y);
        }
    }
}
