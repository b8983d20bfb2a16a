/*
 * Checks that a maze with even width and height still closes its last row and last column.
 */
package dot.mapgen3.tools.layouts;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MazeGeneratorTest {

    @Test
    void aMazeOfEvenSizeKeepsItsOuterWallClosed() {
        // With width 10 and height 8, the last column is x 9 and the last row is y 7.
        MazeGenerator.MazeResult maze = new MazeGenerator().generate(10, 8);

        for (int x = 0; x < 10; x++) {
            assertTrue(maze.isBlocked[x][7], "bottom wall at x " + x);
        }
        for (int y = 0; y < 8; y++) {
            assertTrue(maze.isBlocked[9][y], "right wall at y " + y);
        }
    }
}
