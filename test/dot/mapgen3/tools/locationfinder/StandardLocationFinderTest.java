/*
 * Checks that the adjacency search finds a valid tile lying on the map's edge.
 */
package dot.mapgen3.tools.locationfinder;

import dalrovel.map.MapPosition;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class StandardLocationFinderTest {

    @Test
    void adjacencySearchFindsAValidTileOnTheMapEdge() {
        boolean[][] validTiles = new boolean[3][3];
        // Only the corner (0,0) is valid, so the search starting at (2,0) must walk along the top
        // edge to reach it.
        validTiles[0][0] = true;
        StandardLocationFinder finder = new StandardLocationFinder(3, 3, validTiles);

        MapPosition position = finder.getPosition(2, 0);

        assertEquals(0, position.x);
        assertEquals(0, position.y);
    }
}
