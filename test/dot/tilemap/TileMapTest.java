/*
 * Checks that the inside-out search finds a free tile diagonally next to the start position.
 */
package dot.tilemap;

import dalrovel.map.MapPosition;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TileMapTest {

    @Test
    void insideOutSearchFindsTheOnlyFreeTileDiagonallyNextToTheStart() {
        TileMap map = new TileMap(7, 7);
        for (int x = 0; x < 7; x++)
            for (int y = 0; y < 7; y++)
                map.isBlocked[x][y] = true;
        // Every tile is blocked except (2,4), which is one step left and one down from the start
        // at (3,3).
        map.isBlocked[2][4] = false;

        assertEquals(new MapPosition(2, 4), map.getValidPositionInsideOut(new MapPosition(3, 3)));
    }
}
