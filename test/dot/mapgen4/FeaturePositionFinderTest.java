/*
 * Checks centre placement of a 2x2 feature: exact centring in an empty area, and rejection when
 * the only free spot would put its buffer outside the area.
 */
package dot.mapgen4;

import dot.mapgen3.Placeable;
import dot.mapgen3.PlacementBuffer;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class FeaturePositionFinderTest {

    /**
     * An anonymous 2x2 Placeable stands in for any feature of that size.
     */
    private static final Placeable crate = new Placeable(2, 2, "crate") {};

    @Test
    void exactCenterPlacesTheFeatureInTheMiddleOfTheArea() {
        byte[][] reservation = new byte[10][10];

        MapPosition position = FeaturePositionFinder.tryPlaceCenter(reservation, crate, PlacementBuffer.None,
                new MapArea(0, 0, 10, 10), true, 0);

        // (10 - 2) / 2 = 4 on each axis centres a 2-wide feature in a 10-wide area.
        assertEquals(4, position.x);
        assertEquals(4, position.y);
    }

    @Test
    void aWestBufferIsNotPlacedOutsideTheArea() {
        // Only the two westmost columns of the area are free; a 2-wide west buffer there would lie
        // outside the area.
        byte[][] reservation = new byte[20][10];
        // Columns 7 to 14 are reserved, and the area spans x 5 to 14, so only columns 5 and 6 stay
        // open.
        for (int x = 7; x < 15; x++) {
            for (int y = 0; y < 10; y++) {
                reservation[x][y] = 2;
            }
        }

        // The crate fits only at x 5, where a 2-wide west buffer would cover x 3 and 4, outside
        // the area.
        MapPosition position = FeaturePositionFinder.tryPlaceCenter(reservation, crate, new PlacementBuffer(0, 0, 0, 2),
                new MapArea(5, 0, 10, 10), true, 0);

        assertNull(position);
    }
}
