/*
 * Checks the random position searches of the map generation context on areas that leave only one
 * valid answer.
 */
package dot.mapgen3.events;

import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MapGenContextTest {

    @Test
    void spawnSearchInAFiveWideAreaFindsTheOnlyFreeTile() {
        MapGenContext map = new MapGenContext(10, 10);
        // Inside the 5x5 area every tile is blocked except (2,3), so that tile is the only valid
        // spawn.
        for (int x = 0; x < 5; x++)
            for (int y = 0; y < 5; y++)
                map.isBlocked[x][y] = !(x == 2 && y == 3);

        // The search is random, so it runs 20 times to show that it finds (2,3) each time.
        for (int i = 0; i < 20; i++) {
            MapPosition spawn = map.randomValidSpawnLocation(new MapArea(0, 0, 5, 5));

            assertNotNull(spawn);
            assertEquals(2, spawn.x);
            assertEquals(3, spawn.y);
        }
    }

    @Test
    void randomValidSpotStaysInsideTheRequestedRoom() {
        MapGenContext map = new MapGenContext(10, 10);

        for (int i = 0; i < 50; i++) {
            // A 1x1 area at (4,4) has one tile, so every one of the 50 random picks has to return
            // it.
            MapPosition spot = map.randomValidSpot(new MapArea(4, 4, 1, 1));

            assertEquals(4, spot.x);
            assertEquals(4, spot.y);
        }
    }
}
