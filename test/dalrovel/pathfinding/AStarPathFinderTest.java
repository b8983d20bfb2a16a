package dalrovel.pathfinding;

import dot.pathfinding.ValidTilesMapGrid;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AStarPathFinderTest {

    /** A 9x9 room with a solid outer ring and a wall at x=4 from y=1 to y=6, open only at y=7. */
    private static boolean[][] roomWithWall() {
        boolean[][] grid = new boolean[9][9];
        for (int x = 1; x < 8; x++) {
            for (int y = 1; y < 8; y++) {
                grid[x][y] = !(x == 4 && y <= 6);
            }
        }
        return grid;
    }

    @Test
    void findsItsWayAroundAWall() {
        boolean[][] grid = roomWithWall();
        AStarPathFinder finder = new AStarPathFinder(new ValidTilesMapGrid(grid), 100, false);

        Path path = finder.findPath(null, 2, 2, 6, 2);

        assertNotNull(path);
        assertEquals(2, path.getStep(0).getX());
        assertEquals(2, path.getStep(0).getY());
        assertEquals(6, path.getStep(path.getLength() - 1).getX());
        assertEquals(2, path.getStep(path.getLength() - 1).getY());
        for (int i = 1; i < path.getLength(); i++) {
            Path.Step a = path.getStep(i - 1), b = path.getStep(i);
            assertTrue(grid[b.getX()][b.getY()], "step onto a blocked tile");
            assertEquals(1, Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY()), "not one straight step");
        }
        // Down to the gap at y=7, through it and back up: 5 + 4 + 5 moves.
        assertEquals(15, path.getLength());
    }

    @Test
    void noPathWhenTheTargetIsWalledIn() {
        boolean[][] grid = roomWithWall();
        grid[4][7] = false;
        AStarPathFinder finder = new AStarPathFinder(new ValidTilesMapGrid(grid), 100, false);

        assertNull(finder.findPath(null, 2, 2, 6, 2));
        assertNull(finder.findPath(null, 2, 2, 4, 3));
    }

    @Test
    void searchFromTheEdgeOfABlockedGridMap() {
        // BlockedGridMap marks blocked tiles true; here all is open. The search looks at the padding ring at -1.
        AStarPathFinder finder = new AStarPathFinder(new BlockedGridMap(new boolean[5][5]), 100, false);

        Path path = finder.findPath(null, 0, 0, 3, 0);

        assertNotNull(path);
        assertEquals(4, path.getLength());
    }
}
