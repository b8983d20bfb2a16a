/*
 * Lowers small, isolated height regions in the height map. Levels 3, 2 and 1 are handled in that
 * order. Each 8-connected region of exactly that level with 30 tiles or fewer is lowered one
 * level. Because the order runs top-down, a lowered level-3 pocket becomes level 2 and is measured
 * again, possibly merged, on the level-2 pass.
 */
package dot.mapgen3.mountain.steps;

import dot.mapgen3.mountain.CreateMountainStep;
import dot.mapgen3.mountain.MountainContext;

import dalrovel.map.MapPosition;

import java.util.Stack;

public class RemoveSmallMountainPockets implements CreateMountainStep {
    @Override
    public void execute(MountainContext context) {
        removeSmallPockets(context.heightMap, (byte) 3, 30);
        removeSmallPockets(context.heightMap, (byte) 2, 30);
        removeSmallPockets(context.heightMap, (byte) 1, 30);
    }

    /**
     * Skips the outer ring of the grid, so a region lying wholly on the border is never picked as
     * a start.
     */
    private MapPosition getFirstTile(byte[][] tile, boolean[][] visited, byte compare) {
        for (int xt = 1; xt < tile.length - 1; xt++)
            for (int yt = 1; yt < tile[0].length - 1; yt++) {
                if (visited[xt][yt]) continue;
                if (tile[xt][yt] != compare) continue;
                return new MapPosition(xt, yt);
            }
        return null;
    }

    public void removeSmallPockets(byte[][] tileHeight, byte compare, int minimumSize) {
        boolean[][] visitedTotal = new boolean[tileHeight.length][tileHeight[0].length];
        while (true) {
            MapPosition firstTile = getFirstTile(tileHeight, visitedTotal, compare);
            if (firstTile == null) break;

            // A fresh grid for each pocket means its marks hold exactly this pocket plus the
            // differently valued tiles around it; the check against compare below keeps only the
            // pocket.
            boolean[][] visitedThisPocket = new boolean[tileHeight.length][tileHeight[0].length];
            int size = countPocketSize(firstTile.x, firstTile.y, tileHeight, visitedThisPocket, compare);

            // Copies the marks into visitedTotal so later searches never pick this pocket, or its
            // bordering tiles, as a new start.
            for (int xt=0; xt<tileHeight.length; xt++)
                for (int yt=0; yt<tileHeight[0].length; yt++)
                    if (visitedThisPocket[xt][yt])
                        visitedTotal[xt][yt] = true;

            // Only pockets larger than minimumSize are kept; a pocket of exactly 30 tiles is
            // lowered.
            if (size > minimumSize) continue;

            // Pocket tiles equal to compare are set to one level lower, for example 1
            // becomes 0.
            byte newValue = (byte)(compare - 1);

            for (int xt=0; xt<tileHeight.length; xt++)
                for (int yt=0; yt<tileHeight[0].length; yt++)
                    if (visitedThisPocket[xt][yt] && tileHeight[xt][yt] == compare)
                        tileHeight[xt][yt] = newValue;
        }
    }

    /**
     * Returns how many tiles equal to compare can be reached from (x, y) through all eight
     * neighbours. Every tile it looks at, matching or not, is marked in visited.
     */
    public int countPocketSize(int x, int y, byte[][] tile, boolean[][] visited, byte compare) {
        Stack<MapPosition> stack = new Stack<>();
        stack.add(new MapPosition(x, y));
        int updates = 0;
        while (!stack.isEmpty()) {
            MapPosition item = stack.pop();

            if (item.x < 0) continue;
            if (item.x >= tile.length) continue;
            if (item.y < 0) continue;
            if (item.y >= tile[0].length) continue;

            if (visited[item.x][item.y]) continue;
            // Marking happens before the value test, so a bordering tile of another level is
            // checked once and never expanded.
            visited[item.x][item.y] = true;

            if (tile[item.x][item.y] != compare) continue;

            updates++;

            stack.add(new MapPosition(item.x - 1, item.y));
            stack.add(new MapPosition(item.x + 1, item.y));
            stack.add(new MapPosition(item.x, item.y - 1));
            stack.add(new MapPosition(item.x, item.y + 1));
            stack.add(new MapPosition(item.x + 1, item.y + 1));
            stack.add(new MapPosition(item.x + 1, item.y - 1));
            stack.add(new MapPosition(item.x - 1, item.y + 1));
            stack.add(new MapPosition(item.x - 1, item.y - 1));
        }
        return updates;
    }

}
