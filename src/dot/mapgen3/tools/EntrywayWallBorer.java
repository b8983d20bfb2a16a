/*
 * Opens passages into a walled area from the non-wall tiles around it, working on the map's
 * reservation grid. getCriticalEntryTiles walks the area's perimeter and records each border tile
 * whose outside neighbour touches open space and whose inward neighbour is not a wall, tagging it
 * with the direction that points into the area. drillEntry then clears each entry and tunnels
 * inward until it meets open space. reserveCriticalEntryTiles instead only marks each entry and
 * the next inward tile as Reserved. These methods read and write the shared tileReservation and
 * isBlocked arrays held by MapGenContext.
 */
package dot.mapgen3.tools;

import dot.mapgen3.MapUtil;
import dot.mapgen3.ReserveTileType;
import dot.mapgen3.events.MapGenContext;

import dalrovel.map.Direction;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapPositionDirection;

import java.util.ArrayList;

/**
 * Finds entry tiles on the border of a single MapArea and "drills" inward through walls in order to open it back up again.
 */
public class EntrywayWallBorer {
    public EntrywayWallBorer() {
    }

    public ArrayList<MapPositionDirection> getCriticalEntryTiles(MapGenContext map, MapArea area) {
        // An area covering the whole map has no outside to connect to.
        if (area.contains(new MapArea(0, 0, map.width, map.height)))
            return new ArrayList<>();

        ArrayList<MapPositionDirection> criticalEntryTiles = new ArrayList<>();
        int perimeter = area.size.getPerimeterLength();
        for(int x = 0; x < perimeter; x++) {
            // Each perimeter index is turned by MapUtil.countEdge into an offset within the area's
            // size, which is then shifted into map coordinates.
            MapPosition position = MapUtil.countEdge(area.size, x);
            position.x = position.x + area.position.x;
            position.y = position.y + area.position.y;
            boolean touchesHallway = false;
            if (position.x == area.position.x) {
                // on left side
                touchesHallway = map.isInBounds(position.x - 1, position.y) && map.tileReservation[position.x - 1][position.y] != ReserveTileType.Wall;
                if (touchesHallway) {
                    // A left-side tile counts only if the tile one step into the area is not a
                    // wall; the direction recorded, East, points into the area.
                    if(map.tileReservation[position.x + 1][position.y] != ReserveTileType.Wall)
                        criticalEntryTiles.add(new MapPositionDirection(position.x, position.y, Direction.East));
                }
            } else if (position.x == area.x2() - 1) {
                // on right side
                touchesHallway = map.isInBounds(position.x + 1, position.y) && map.tileReservation[position.x + 1][position.y] != ReserveTileType.Wall;
                if (touchesHallway) {
                    if(map.tileReservation[position.x - 1][position.y] != ReserveTileType.Wall)
                        criticalEntryTiles.add(new MapPositionDirection(position.x, position.y, Direction.West));
                }
            }

            // touchesHallway carries over from the side check, so a corner can produce a second,
            // vertical entry, unless the tile past it lies off the map.
            if (position.y == area.position.y) {
                // on top side
                touchesHallway = map.isInBounds(position.x, position.y - 1) && (touchesHallway || map.tileReservation[position.x][position.y - 1] != ReserveTileType.Wall);
                if (touchesHallway) {
                    if(map.tileReservation[position.x][position.y + 1] != ReserveTileType.Wall)
                        criticalEntryTiles.add(new MapPositionDirection(position.x, position.y, Direction.South));
                }
            } else if (position.y == area.y2() - 1) {
                // on bottom side
                touchesHallway = map.isInBounds(position.x, position.y + 1) && (touchesHallway || map.tileReservation[position.x][position.y + 1] != ReserveTileType.Wall);
                if (touchesHallway) {
                    if(map.tileReservation[position.x][position.y - 1] != ReserveTileType.Wall)
                        criticalEntryTiles.add(new MapPositionDirection(position.x, position.y, Direction.North));
                }
            }
        }
        return criticalEntryTiles;
    }

    /**
     * For each entry, this clears the entry tile and marks it Reserved, clears the tile just
     * outside it and marks it Buffer, and then steps inward marking Buffer tiles. The step limit
     * is the area's width minus 2 for East or West entries and its height minus 2 for North or
     * South entries; for example, an East entry into a 10-wide area drills at most 8 tiles. The
     * area parameter only sets this limit.
     */
    public void drillEntry(MapGenContext map, ArrayList<MapPositionDirection> entryTiles, MapArea area) {
        byte[][] tileReservation = map.tileReservation;
        boolean[][] isBlocked = map.isBlocked;
        for(MapPositionDirection tile : entryTiles) {
            isBlocked[tile.x][tile.y] = false;
            tileReservation[tile.x][tile.y] = ReserveTileType.Reserved;
            Direction direction = tile.direction;
            int xOffset = tile.direction.xOffset;
            int yOffset = tile.direction.yOffset;
            // Subtracting the direction offset gives the neighbour outside the area, on the side
            // opposite the direction of travel.
            isBlocked[tile.x - xOffset][tile.y - yOffset] = false;
            tileReservation[tile.x - xOffset][tile.y - yOffset] = ReserveTileType.Buffer;
            int currentX = tile.x + xOffset;
            int currentY = tile.y + yOffset;
            int maxDrillSteps = 4;
            if (direction == Direction.East || direction == Direction.West)
                maxDrillSteps = area.size.width - 2;
            if (direction == Direction.North || direction == Direction.South)
                maxDrillSteps = area.size.height - 2;
            int stepsTaken = 0;
            // The check runs before a tile is marked, so drilling stops on the first tile that
            // already has a non-wall tile ahead of it or beside it.
            while(stepsTaken < maxDrillSteps && !hasReachedOpenSpace(map, currentX, currentY, direction)) {
                isBlocked[currentX][currentY] = false;
                tileReservation[currentX][currentY] = ReserveTileType.Buffer;
                currentX += xOffset;
                currentY += yOffset;
                stepsTaken++;
            }
        }
    }

    private boolean hasReachedOpenSpace(MapGenContext map, int x, int y, Direction entryDir) {
        // The three offsets are the direction itself and its two perpendicular rotations, so a
        // tile is checked straight ahead and on both sides, but never behind.
        int[][] checks = {{entryDir.xOffset, entryDir.yOffset}, {entryDir.yOffset, -entryDir.xOffset}, {-entryDir.yOffset, entryDir.xOffset}};
        for(int[] offset : checks) {
            int checkX = x + offset[0];
            int checkY = y + offset[1];
            if(map.isInBounds(checkX, checkY) && !map.isWall(checkX, checkY))
                return true;
        }
        return false;
    }

    /**
     * Unlike drillEntry, this changes only tileReservation and leaves isBlocked as it is. Entries
     * that lie off the map are skipped.
     */
    public void reserveCriticalEntryTiles(MapGenContext map, ArrayList<MapPositionDirection> entryTiles) {
        byte[][] tileReservation = map.tileReservation;
        for (MapPositionDirection tile : entryTiles) {
            if (!map.isInBounds(tile.x, tile.y))
                continue;
            int x = tile.x;
            int y = tile.y;
            Direction direction = tile.direction;
            tileReservation[x][y] = ReserveTileType.Reserved;
            x += direction.xOffset;
            y += direction.yOffset;
            tileReservation[x][y] = ReserveTileType.Reserved;
        }
    }
}
