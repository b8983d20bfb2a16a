/*
 * Serves as the tile map for an A* search between rooms. The constructor fills a mask covering
 * every room in the context after expand(padding), and blocked() combines that mask with the
 * context's blocked flags and its Reserved and Wall reservations. getCost charges 0.1 to step onto
 * a tile already painted with the path style, so routes follow existing paths; otherwise it
 * charges 1.1 for a diagonal step and 1.0 for a straight one. The mask is fixed at construction,
 * while floor styles and reservations are read live from the context.
 */
package dot.mapgen3.townpaths;

import dot.mapgen3.MapRoom;
import dot.mapgen3.ReserveTileType;
import dot.mapgen3.events.MapGenContext;

import dalrovel.map.MapPosition;
import dalrovel.pathfinding.AStarPathFinder;
import dalrovel.pathfinding.Mover;
import dalrovel.pathfinding.Path;
import dalrovel.pathfinding.TileBasedMap;

public class FarmPathsPathFinder implements TileBasedMap {

    private final AStarPathFinder pathfinder;
    private final boolean[][] isBlocked;
    private final MapGenContext context;
    private final byte pathFloorStyle; // style to search for

    public FarmPathsPathFinder(MapGenContext context, int roomPaddingAmount, byte pathFloorStyle, boolean allowDiagonal) {
        this.context = context;
        isBlocked = new boolean[context.width][context.height];
        this.pathFloorStyle = pathFloorStyle;

        for (MapRoom room : context.rooms) {
            MapRoom roomPadding = room.expand(roomPaddingAmount);
            // Covers x1 inclusive to x2 exclusive, clipped to the map; for example, x1=-1 and x2=3
            // on a map 10 wide mark columns 0, 1 and 2.
            for (int x = (int) roomPadding.x1(); x < roomPadding.x2(); x++) {
                if (x < 0 || x > context.width - 1) { // skip tiles outside map space
                    continue;
                }
                for (int y = (int) roomPadding.y1(); y < roomPadding.y2(); y++) {
                    if (y < 0 || y > context.height - 1) { // skip tiles outside map space
                        continue;
                    }
                    isBlocked[x][y] = true;
                }
            }

        }

        pathfinder = new AStarPathFinder(this, 100, allowDiagonal);
    }

    public Path createPath(MapPosition position1, MapPosition position2) {
        return pathfinder.findPath(null, position1.x, position1.y, position2.x, position2.y);
    }

    @Override
    public boolean blocked(Mover mover, int x, int y) {
        return isBlocked[x][y] || context.isBlocked[x][y] || context.tileReservation[x][y] == ReserveTileType.Reserved
                || context.tileReservation[x][y] == ReserveTileType.Wall;
    }

    @Override
    public float getCost(Mover mover, int sx, int sy, int tx, int ty) {
        // prioritize existing paths more.
        if (context.floorStyle[tx][ty] == pathFloorStyle) {
            return 0.1F;
        }

        // Both coordinates differ only on a diagonal step, which is charged 10% more so straight
        // runs win ties.
        if (sx != tx && sy != ty) {
            return 1.1F;
        } else {
            return 1.0F;
        }
    }

    @Override
    public int getHeightInTiles() {
        return context.height;
    }

    @Override
    public int getWidthInTiles() {
        return context.width;
    }
}
