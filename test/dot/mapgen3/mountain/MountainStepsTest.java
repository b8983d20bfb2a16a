/*
 * Checks two mountain map steps: edge cleanup at the map border, and the lowering of small raised
 * pockets.
 */
package dot.mapgen3.mountain;

import dot.mapgen3.mountain.steps.EdgeTilesCleanup;
import dot.mapgen3.mountain.steps.RemoveSmallMountainPockets;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MountainStepsTest {

    @Test
    void aTileJuttingBesideTheMapsBorderIsCleanedWithoutReadingPastTheBorder() {
        // The rest of the 5x5 context is left at its defaults, so only the two edge tiles set
        // below are edges.
        MountainContext context = new MountainContext(5, 5);
        // (1, 2) juts east; its west neighbour (0, 2) is an edge on the border and is queued when (1, 2) moves.
        context.edge[1][2] = true;
        context.edge[0][2] = true;
        // Only the jutting tile is given height, which leaves its border neighbour at 0.
        context.heightMap[1][2] = 1;

        // The border tile at x 0 gets checked once it is queued, so any look further west would
        // leave the array.
        assertDoesNotThrow(() -> new EdgeTilesCleanup().execute(context));
        assertFalse(context.edge[1][2], "the jutting tile leaves the edge");
    }

    @Test
    void aSmallPocketIsLoweredAndTheTerrainAroundItIsNot() {
        // A single tile of height 3 in the centre, a height-1 tile diagonally beside it, and zeros
        // everywhere else.
        byte[][] heights = new byte[5][5];
        heights[2][2] = 3;
        heights[1][1] = 1;

        new RemoveSmallMountainPockets().removeSmallPockets(heights, (byte) 3, 30);

        assertEquals(2, heights[2][2], "the one-tile pocket of height 3 goes one level down");
        assertEquals(1, heights[1][1], "a bordering tile of height 1 keeps its height");
        assertEquals(0, heights[3][3], "a bordering tile of height 0 keeps its height");
    }
}
