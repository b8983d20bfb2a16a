/*
 * Marks in context.edge each tile inside context.area that is higher than at least one of its four
 * orthogonal neighbours. Edges therefore sit on the upper side of every height step. Entries
 * already true are never cleared.
 */
package dot.mapgen3.mountain.steps;

import dot.mapgen3.mountain.CreateMountainStep;
import dot.mapgen3.mountain.MountainContext;

import dalrovel.map.MapArea;

public class EdgeTilesFinder implements CreateMountainStep {
    @Override
    public void execute(MountainContext context) {
        MapArea area = context.area;
        byte[][] heightMap = context.heightMap;
        int height = context.height;
        int width = context.width;
        boolean[][] isEdge = context.edge;

        for (int x = area.x1(); x < area.x2(); x++)
            for (int y = area.y1(); y < area.y2(); y++) {
                // Neighbours outside heightMap are skipped. Example: a height-2 tile above a
                // height-1 tile is marked, and the height-1 tile is not marked on account of that
                // pair.
                if (inBounds(heightMap, x, y + 1) && heightMap[x][y] > heightMap[x][y + 1])
                    isEdge[x][y] = true;
                else if (inBounds(heightMap, x, y - 1) && heightMap[x][y] > heightMap[x][y - 1])
                    isEdge[x][y] = true;
                else if (inBounds(heightMap, x + 1, y) && heightMap[x][y] > heightMap[x + 1][y])
                    isEdge[x][y] = true;
                else if (inBounds(heightMap, x - 1, y) && heightMap[x][y] > heightMap[x - 1][y])
                    isEdge[x][y] = true;
            }
    }

    /**
     * Checks the y range against the first column's length, which assumes the grid is rectangular.
     */
    private boolean inBounds(byte[][] tile, int x, int y) {
        if (x < 0) return false;
        if (x >= tile.length) return false;
        if (y < 0) return false;
        if (y >= tile[0].length) return false;
        return true;
    }
}
