package dot.mapgen3.tileset.mapselector;

import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.tileset.TileSet;

import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

/**
 * A selector that fills a roughly circular area using a Breadth-First Search.
 * <p>
 * It starts at a center point and flood-fills outward until it hits
 * obstacles or reaches the maximum distance.
 */
public class CircleFillSelector {

    /**
     * Counted in BFS steps through safe tiles, not Euclidean distance; 0 or less yields only the
     * centre.
     */
    private final int maxRadius;
    private static final int EDGE_BUFFER = 2;
    private static final int WALL_CHECK_BUFFER = 2;

    public CircleFillSelector(final int maxRadius) {
        this.maxRadius = maxRadius;
    }

    /**
     * Returns a MapSelector that fills the circular area starting from the given X, Y coordinates.
     *
     * @param xCenter The starting X coordinate (center of the circle).
     * @param yCenter The starting Y coordinate (center of the circle).
     * @return A MapSelector performing the fill.
     */
    public MapSelector at(final int xCenter, final int yCenter) {
        return (final MapGenContext map, final MapArea area) -> {
            final TileSet result = new TileSet();

            // 1. Check if the starting point itself is valid
            if (!isSafe(map, area, xCenter, yCenter)) {
                return result; // Return empty set if center is blocked
            }

            // 2. Initialize BFS
            final Queue<SearchNode> queue = new ArrayDeque<>();
            // Positions are marked on first sight, safe or not, so each is tested by isSafe and
            // queued at most once.
            final java.util.Set<MapPosition> visited = new HashSet<>();

            final MapPosition startPos = new MapPosition(xCenter, yCenter);
            queue.add(new SearchNode(startPos, 0));
            // Marking the start stops its neighbours from queueing it again.
            visited.add(startPos);

            // The four cardinal directions
            final int[] dx = {0, 0, 1, -1};
            final int[] dy = {1, -1, 0, 0};

            // 3. Expand
            while (!queue.isEmpty()) {
                final SearchNode current = queue.poll();

                // Only tiles that passed isSafe are ever queued, so every tile added here is safe.
                result.add(current.pos.x, current.pos.y);

                // Tiles at maxRadius are kept but not expanded; with maxRadius 2 on open ground
                // the fill holds 1 + 4 + 8 = 13 tiles.
                if (current.distance >= this.maxRadius) {
                    continue; // Stop expanding beyond radius, but keep what we have so far
                }

                for (int i = 0; i < 4; i++) {
                    final int nextX = current.pos.x + dx[i];
                    final int nextY = current.pos.y + dy[i];
                    final MapPosition nextPos = new MapPosition(nextX, nextY);

                    if (!visited.contains(nextPos)) {
                        visited.add(nextPos);

                        // An unsafe tile stays marked visited, so the fill never passes through it
                        // by any route.
                        if (isSafe(map, area, nextX, nextY)) {
                            queue.add(new SearchNode(nextPos, current.distance + 1));
                        }
                    }
                }
            }

            return result;
        };
    }

    /**
     * Checks if a specific tile is valid for placement.
     * A tile is unsafe if:
     * 1. It is reserved or blocked.
     * 2. It is within 2 tiles of the area boundary.
     * 3. It has a Wall within a radius of 2 tiles.
     */
    private boolean isSafe(final MapGenContext map, final MapArea area, final int x, final int y) {
        // Basic occupancy checks
        if (map.isBlocked(x, y) || map.isReserved(x, y)) {
            return false;
        }

        // Edge Protection: Check if outside the "Keep-Out" zone
        if (x < area.x1() + 2 || x > area.x2() - 2 ||
                y < area.y1() + 2 || y > area.y2() - 2) {
            // Tiles within 2 of the area edge are rejected; with x1 = 0 and x2 = 10 only x 2..8
            // pass.
            return false;
        }

        // Wall Proximity Check
        for (int cx = x - 2; cx <= x + 2; cx++) {
            // Scans the 5x5 window centred on (x, y); these coordinates can lie outside the area.
            for (int cy = y - 2; cy <= y + 2; cy++) {
                if (map.isWall(cx, cy)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Internal helper to track the search state.
     */
    private static class SearchNode {
        final MapPosition pos;
        /**
         * Steps from the centre along the BFS path.
         */
        final int distance;

        SearchNode(final MapPosition pos, final int distance) {
            this.pos = pos;
            this.distance = distance;
        }
    }
}
