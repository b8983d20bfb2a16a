/*
 * Draws connecting paths between all the given rooms. Links come from
 * RoomConnectionFinderUtil.determineGabrielGraphSimple; then, for each room and each linked room,
 * an A* route is found between the two join spots, and each step is widened by the thickness
 * margins, painted with the path style and marked Buffer. Rooms are not filtered by door, so
 * determineJoinSpot reads every room's doorPosition. After a room's links are drawn, a porch strip
 * connects it to its join spot, except for outside rooms when pathToOutsideRooms is false.
 */
package dot.mapgen3.townpaths;

import dot.mapgen3.MapRoom;
import dot.mapgen3.ReserveTileType;
import dot.mapgen3.connection.RoomConnectionFinderUtil;
import dot.mapgen3.events.MapGenContext;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;

import dalrovel.map.MapPosition;
import dalrovel.pathfinding.Path;

import java.util.ArrayList;

public class TownPathCreator {

    public final int porchPathLength = 2;
    /**
     * With the default of 1 on every side, each step stamps a 3x3 block, so paths are three tiles
     * wide.
     */
    public int pathThicknessEast = 1;
    public int pathThicknessWest = 1;
    public int pathThicknessNorth = 1;
    public int pathThicknessSouth = 1;
    /**
     * Passed to the path finder as room padding, which applies only to rooms that are not outside.
     */
    public int roomPaddingAmount = 2;
    public String pathStyle;
    public boolean allowDiagonals;
    /**
     * Defaults to false, so a linked pair can be routed twice, once from each room; the second
     * search is drawn toward the first route by its lower cost.
     */
    public boolean oneWayPaths;
    /**
     * When false, outside rooms still get routed links but no porch strip.
     */
    public boolean pathToOutsideRooms = false;

    public void execute(MapGenContext context, ArrayList<MapRoom> connectRooms) {
        RoomConnectionFinderUtil.determineGabrielGraphSimple(connectRooms);

        // get floor style
        FloorTexture style = FloorTextureBank.instance.get(pathStyle);
        byte styleId = style.id;

        // build pathfinder to route around rooms
        TownPathsPathFinder pathFinder = new TownPathsPathFinder(context, roomPaddingAmount, styleId, allowDiagonals);

        for (MapRoom mapRoom : connectRooms) {

            MapPosition room1JoinSpot = determineJoinSpot(mapRoom);

            for (MapRoom targetRoom : mapRoom.connectedRooms) {
                if (oneWayPaths) {
                    targetRoom.connectedRooms.remove(mapRoom);
                }
                MapPosition room2JoinSpot = determineJoinSpot(targetRoom);

                createTownPath(context, pathFinder, room1JoinSpot, room2JoinSpot, styleId);

            }

            // create porch path
            createPorchPath(context, mapRoom, room1JoinSpot, styleId);
        }
    }

    /**
     * Paints two tiles between the room edge and the join spot, east and west tested first,
     * regardless of the tiles' reservation. Example: x1=10 and door x=9 give join x=7, so columns
     * 7 and 8 are painted and the door column 9 is left alone.
     */
    private void createPorchPath(MapGenContext context, MapRoom room, MapPosition joinSpot, byte floorStyle) {
        if (room.isOutside && !pathToOutsideRooms) {
            return; // do not create a porch path.
        }
        // figure out which side of room to create porch at
        if (joinSpot.x > room.x2()) {
            // add to east side
            for (int x = (int) room.x2() + 1; x <= joinSpot.x; x++) {
                context.floorStyle[x][joinSpot.y] = floorStyle;
                context.floorSubStyle[x][joinSpot.y] = 0;
                context.tileReservation[x][joinSpot.y] = ReserveTileType.Buffer;
            }
            return;
        } else if (joinSpot.x < room.x1()) {
            // add to west side
            for (int x = joinSpot.x; x < (int)room.x1() - 1; x++) {
                context.floorStyle[x][joinSpot.y] = floorStyle;
                context.floorSubStyle[x][joinSpot.y] = 0;
                context.tileReservation[x][joinSpot.y] = ReserveTileType.Buffer;
            }
            return;
        }

        if (joinSpot.y > room.y2()) {
            // add to south side
            for (int y = (int) room.y2() + 1; y <= joinSpot.y; y++) {
                context.floorStyle[joinSpot.x][y] = floorStyle;
                context.floorSubStyle[joinSpot.x][y] = 0;
                context.tileReservation[joinSpot.x][y] = ReserveTileType.Buffer;
            }
            return;
        } else if (joinSpot.y < room.y1()) {
            // add to north side
            for (int y = joinSpot.y; y < (int)room.y1() - 1; y++) {
                context.floorStyle[joinSpot.x][y] = floorStyle;
                context.floorSubStyle[joinSpot.x][y] = 0;
                context.tileReservation[joinSpot.x][y] = ReserveTileType.Buffer;
            }
            return;
        }

    }

    /**
     * A link with no route is skipped without a message.
     */
    private void createTownPath(MapGenContext context, TownPathsPathFinder pathFinder, MapPosition room1JoinSpot, MapPosition room2JoinSpot, byte floorStyle) {
        Path path = pathFinder.createPath(room1JoinSpot, room2JoinSpot);
        if (path == null) {
            return;
        }

        for (int x = 0; x < path.getLength(); x++) {
            Path.Step node = path.getStep(x);
            int xCo = node.getX();
            int yCo = node.getY();
            markAreaAsPath(context, xCo, yCo, floorStyle);
        }
    }

    /**
     * Example: step (20,15) with all thicknesses 1 stamps x 19–21 by y 14–16, skipping Reserved
     * and Wall tiles. Indices are used unclamped, so every stamped tile must fall inside the
     * context arrays.
     */
    private void markAreaAsPath(MapGenContext context, int xCo, int yCo, byte floorStyle) {
        for (int xOff = xCo - pathThicknessWest; xOff <= xCo + pathThicknessEast; xOff++) {
            for (int yOff = yCo - pathThicknessNorth; yOff <= yCo + pathThicknessSouth; yOff++) {
                if (context.tileReservation[xOff][yOff] == ReserveTileType.Reserved) {
                    continue; // skip reserved tiles
                }
                if (context.tileReservation[xOff][yOff] == ReserveTileType.Wall) {
                    continue; // skip reserved tiles
                }

                context.floorStyle[xOff][yOff] = floorStyle;
                context.floorSubStyle[xOff][yOff] = 0;
                context.tileReservation[xOff][yOff] = ReserveTileType.Buffer; // mark as path tile
            }
        }

    }

    /**
     * Expects the door just outside the west or north edge (x1-1 or y1-1), or on column x2 or row
     * y2, and pushes the spot porchPathLength further out. Example: x2=10 and door (10,4) give
     * (12,4); any other door is returned unchanged.
     */
    private MapPosition determineJoinSpot(MapRoom room) {
        // shift the join spot out from the door's wall by the porch length
        MapPosition joinSpot = new MapPosition(room.doorPosition);
        if (joinSpot.x + 1 == room.x1()) {
            joinSpot.x -= porchPathLength;
            return joinSpot;
        } else if (joinSpot.x == room.x2()) {
            joinSpot.x += porchPathLength;
            return joinSpot;
        }

        if (joinSpot.y + 1 == room.y1()) {
            joinSpot.y -= porchPathLength;
            return joinSpot;
        } else if (joinSpot.y == room.y2()) {
            joinSpot.y += porchPathLength;
            return joinSpot;
        }

        return joinSpot;
    }

}
