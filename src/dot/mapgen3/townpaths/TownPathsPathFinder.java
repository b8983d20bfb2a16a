/*
 * Acts as the A* tile map for town path routing. The constructor marks a mask over every room in
 * the context, padded unless the room is outside; blocked() combines that mask with the context's
 * blocked flags and its Reserved and Wall reservations. getCost charges 0.1 to enter a tile
 * already painted with the path style, and otherwise 1.1 for diagonal moves and 1.0 for straight
 * ones, so new routes merge into existing paths. Floor styles and reservations are read live,
 * while the room mask is fixed when the object is built.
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

/**
 * Specialized AStar Pathfinder designed for Town Paths. 
 * Blocks tiles covered by rooms; rooms that are not outside are padded first.
 */
public class TownPathsPathFinder implements TileBasedMap {

    private final AStarPathFinder pathfinder;
    private final boolean[][] isBlocked;
    private final MapGenContext context;
    private final byte pathFloorStyle; // style to search for

    public TownPathsPathFinder(MapGenContext context,
            int roomPaddingAmount,
            byte pathFloorStyle,
            boolean allowDiagonal
    ) {
        this.context = context;
        this.isBlocked = new boolean[context.width][context.height];
        this.pathFloorStyle = pathFloorStyle;

        for (MapRoom room : context.rooms) {
            MapRoom roomWithPadding = room;
            if (!room.isOutside) { // only add padding for rooms that are not outside.
                roomWithPadding = room.expand(roomPaddingAmount);
            }

            // Marks x1 inclusive to x2 exclusive, clipped to the map; for example, a padded room
            // with x1=-2 and x2=4 marks columns 0 through 3.
            for (int x = (int) roomWithPadding.x1(); x < roomWithPadding.x2(); x++) {
                if (x < 0 || x > context.width - 1) { // skip tiles outside map space
                    continue;
                }
                for (int y = (int) roomWithPadding.y1(); y < roomWithPadding.y2(); y++) {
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
        // Reservations are read per query, so tiles reserved as Reserved or Wall after
        // construction also stop later searches.
        return isBlocked[x][y] || context.isBlocked[x][y] || context.tileReservation[x][y] == ReserveTileType.Reserved
                || context.tileReservation[x][y] == ReserveTileType.Wall;
    }

    @Override
    public float getCost(Mover mover, int sx, int sy, int tx, int ty) {
        // prioritize existing paths more.
        if (context.floorStyle[tx][ty] == pathFloorStyle) {
            return 0.1F;
        }

        // Both coordinates change only on a diagonal move, which costs 10% more so straight routes
        // win ties.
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
