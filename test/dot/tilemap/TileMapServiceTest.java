package dot.tilemap;

import dalrovel.map.MapSize;
import dot.mapgen3.MapRoom;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TileMapServiceTest {

    @Test
    void validSpotSearchNeverPlacesTheRegionPastTheRoom() {
        // The room is the top 3x3 of a 3x4 map; a 3x3 region fits only at offset (0,0), which is reserved.
        TileMap map = new TileMap(3, 4);
        map.tileReservation[0][0] = 2;
        MapRoom room = new MapRoom(0, 0, 3, 3);

        // the random start row is the last offset row about half the time
        for (int i = 0; i < 40; i++)
            assertNull(new TileMapService().getValidSpot(map, room, new MapSize(3, 3)));
    }
}
