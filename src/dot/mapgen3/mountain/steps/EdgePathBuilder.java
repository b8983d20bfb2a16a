/*
 * Splits the edge grid in the shared context into connected groups of edge tiles and stores each
 * group of at least ten tiles as a TilePath in context.edgePaths. execute asks getFirstTile for
 * the next unvisited edge tile, then getEdgePath flood-fills outward from it using all eight
 * neighbours. Both methods share one visited grid, so each edge tile lands in at most one group,
 * and the loop stops once getFirstTile finds no unvisited edge tile.
 */
package dot.mapgen3.mountain.steps;

import dot.mapgen3.mountain.CreateMountainStep;
import dot.mapgen3.mountain.MountainContext;

import dalrovel.map.MapPosition;
import dalrovel.map.TilePath;

import java.util.ArrayList;
import java.util.Stack;

public class EdgePathBuilder implements CreateMountainStep {
    @Override
    public void execute(MountainContext context) {
        boolean[][] visited = new boolean[context.width][context.height];
        context.edgePaths = new ArrayList<>();
        while (true) {
            MapPosition first = getFirstTile(context.edge, visited);
            if (first == null) break;

            ArrayList<MapPosition> edgePath = getEdgePath(first.x, first.y, context.edge, visited);
            // Groups under ten tiles are dropped, but their tiles stay marked visited, so
            // getFirstTile never returns them again and the loop still moves forward.
            if (edgePath.size() < 10) continue;

            context.edgePaths.add(new TilePath(edgePath));
        }
    }

    /**
     * Scans column by column and skips the outer ring of the grid, so an edge group only starts
     * from an interior tile; returns null when none is left.
     */
    private MapPosition getFirstTile(boolean[][] edge, boolean[][] visited) {
        for (int xt = 1; xt < edge.length - 1; xt++)
            for (int yt = 1; yt < edge[0].length - 1; yt++) {
                if (visited[xt][yt]) continue;
                if (!edge[xt][yt]) continue;
                return new MapPosition(xt, yt);
            }
        return null;
    }

    /**
     * Depth-first fill with an explicit stack rather than recursion; the returned list is in pop
     * order, not a traced outline.
     */
    public ArrayList<MapPosition> getEdgePath(int x, int y, boolean[][] edge, boolean[][] visited) {
        ArrayList<MapPosition> edgePath = new ArrayList<>();
        Stack<MapPosition> stack = new Stack<>();
        stack.add(new MapPosition(x, y));
        while (!stack.isEmpty()) {
            MapPosition item = stack.pop();

            // Neighbours of border tiles are pushed unchecked and thrown away here, so the eight
            // pushes below need no bounds tests.
            if (item.x < 0) continue;
            if (item.x >= edge.length) continue;
            if (item.y < 0) continue;
            if (item.y >= edge[0].length) continue;

            if (visited[item.x][item.y]) continue;
            // Non-edge tiles are marked visited too; each is then examined only once across every
            // call sharing this grid, and never expanded.
            visited[item.x][item.y] = true;
            if (!edge[item.x][item.y]) continue;

            edgePath.add(item);

            stack.add(new MapPosition(item.x - 1, item.y + 1));
            stack.add(new MapPosition(item.x + 1, item.y + 1));
            stack.add(new MapPosition(item.x - 1, item.y - 1));
            stack.add(new MapPosition(item.x + 1, item.y - 1));
            stack.add(new MapPosition(item.x, item.y + 1));
            stack.add(new MapPosition(item.x - 1, item.y));
            stack.add(new MapPosition(item.x + 1, item.y));
            stack.add(new MapPosition(item.x, item.y - 1));
        }

        return edgePath;
    }

}
