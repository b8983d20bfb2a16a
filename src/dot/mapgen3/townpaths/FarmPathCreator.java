/*
 * Lays floor paths between rooms that have doors. It links those rooms through
 * RoomConnectionFinderUtil, then routes an A* path from a spot just outside each room's door to
 * the matching spot of every linked room, and paints each step, plus its thickness margins, with
 * the chosen floor style and marks it Buffer. After a room's links are drawn, a porch strip joins
 * its join spot to the room edge. The path finder is built once, before any painting, and favours
 * tiles that already carry the path style, so later paths tend to merge into earlier ones.
 */
package dot.mapgen3.townpaths;

import dot.mapgen3.MapRoom;
import dot.mapgen3.ReserveTileType;
import dot.mapgen3.connection.RoomConnectionFinderUtil;
import dot.mapgen3.connection.build.StandardRoomConnectorBuilder;
import dot.mapgen3.events.MapGenContext;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;

import dalrovel.map.MapPosition;
import dalrovel.pathfinding.Path;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class FarmPathCreator {

    public final int porchPathLength = 1;
    /**
     * Extra tiles stamped on each side of every path step; at 0, the default for all four, a path
     * is a single tile wide.
     */
    public int pathThicknessEast = 0;
    public int pathThicknessWest = 0;
    public int pathThicknessNorth = 0;
    public int pathThicknessSouth = 0;
    /**
     * Texture key resolved through FloorTextureBank in execute; its id becomes the painted floor
     * style.
     */
    public String pathStyle;
    /**
     * When true, each routed link is removed from the target room's connectedRooms so the pair is
     * not routed again from the other side, which changes the rooms' lists.
     */
    public boolean oneWayPaths = true;

    /**
     * Rooms without a door are dropped before linking, so only door-bearing rooms reach the
     * connector, while the path finder still blocks every room in the context.
     */
    public void execute(MapGenContext context, ArrayList<MapRoom> connectRooms) {
        // get all rooms with doors
        ArrayList<MapRoom> selectedRooms = connectRooms.stream().filter(x -> x.doorPosition != null).collect(Collectors.toCollection(ArrayList::new));
        
        // connect rooms
        RoomConnectionFinderUtil.connect(selectedRooms, new StandardRoomConnectorBuilder(1), 1.0);

        // get floor style
        FloorTexture style = FloorTextureBank.instance.get(pathStyle);
        byte styleId = style.id;

        // build pathfinder to route around rooms, without padding or diagonals
        TownPathsPathFinder pathFinder = new TownPathsPathFinder(context, 0, styleId, false);

        // Uses padding 0 and no diagonals. Its cost reads floorStyle live, so tiles painted by one
        // link cost 0.1 in the next search.
        for (MapRoom mapRoom : selectedRooms) {

            if (mapRoom.doorPosition == null) {
                continue; // no door, skip
            }
            MapPosition room1JoinSpot = determineJoinSpot(mapRoom);

            for (MapRoom targetRoom : mapRoom.connectedRooms) {
                if (targetRoom.doorPosition == null) {
                    continue; // no door, skip
                }

                if (oneWayPaths) {
                    targetRoom.connectedRooms.remove(mapRoom); // remove the connection from the other side
                }
                MapPosition room2JoinSpot = determineJoinSpot(targetRoom);

                createTownPath(context, pathFinder, room1JoinSpot, room2JoinSpot, styleId);

            }

            // create porch path
            createPorchPath(context, mapRoom, room1JoinSpot, styleId);
        }
    }

    /**
     * Paints a one-tile strip along the join spot's row or column, choosing the side by which room
     * bound the spot lies past. East and west are tested before south and north, and a spot inside
     * both ranges gets nothing. Example: x2=10 with join x=11 paints columns 10 and 11, while x1=5
     * with join x=4 paints column 4 only.
     */
    private void createPorchPath(MapGenContext context, MapRoom room, MapPosition joinSpot, byte floorStyle) {
        // figure out which side of room to create porch at
        if (joinSpot.x > room.x2()) {
            // add to east side
            for (int x = (int) room.x2(); x <= joinSpot.x; x++) {
                if (context.wallStyle[x][joinSpot.y] > 0) {
                    continue; // don't paint over walls
                }
                context.floorStyle[x][joinSpot.y] = floorStyle;
                context.floorSubStyle[x][joinSpot.y] = 0;
                context.tileReservation[x][joinSpot.y] = ReserveTileType.Buffer;
            }
            return;
        } else if (joinSpot.x < room.x1()) {
            // add to west side
            for (int x = joinSpot.x;  x < (int)room.x1(); x++) {
                if (context.wallStyle[x][joinSpot.y] > 0) {
                    continue; // don't paint over walls
                }            
                context.floorStyle[x][joinSpot.y] = floorStyle;
                context.floorSubStyle[x][joinSpot.y] = 0;
                context.tileReservation[x][joinSpot.y] = ReserveTileType.Buffer;
            }
            return;
        }

        if (joinSpot.y > room.y2()) {
            // add to south side
            for (int y = (int) room.y2(); y <= joinSpot.y;  y++) {
                if (context.wallStyle[joinSpot.x][y] > 0) {
                    continue; // don't paint over walls
                }            
                context.floorStyle[joinSpot.x][y] = floorStyle;
                context.floorSubStyle[joinSpot.x][y] = 0;
                context.tileReservation[joinSpot.x][y] = ReserveTileType.Buffer;
            }
            return;
        } else if (joinSpot.y < room.y1()) {
            // add to north side
            for (int y = joinSpot.y; y < (int)room.y1(); y++) {
                if (context.wallStyle[joinSpot.x][y] > 0) {
                    continue; // don't paint over walls
                }            
                context.floorStyle[joinSpot.x][y] = floorStyle;
                context.floorSubStyle[joinSpot.x][y] = 0;
                context.tileReservation[joinSpot.x][y] = ReserveTileType.Buffer;
            }
            return;
        }

    }

    /**
     * When A* finds no route it prints a message and returns, leaving that link unpainted while
     * the other links go ahead.
     */
    private void createTownPath(MapGenContext context, TownPathsPathFinder pathFinder, MapPosition room1JoinSpot, MapPosition room2JoinSpot, byte floorStyle) {
        Path path = pathFinder.createPath(room1JoinSpot, room2JoinSpot);
        if (path == null) {
            System.out.println("Failed to find path");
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
     * Stamps the rectangle x-west..x+east by y-north..y+south around one step; Reserved and Wall
     * tiles are skipped, and every other tile is repainted and set to Buffer.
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
     * Returns a new position one tile out from the door: a door in column x1 moves west and one in
     * column x2-1 moves east, then rows y1 and y2-1 likewise. Example: x1=5, x2=10 and door (9,7)
     * give (10,7).
     */
    private MapPosition determineJoinSpot(MapRoom room) {
        // shift the join spot one tile out from the door's wall
        MapPosition joinSpot = new MapPosition(room.doorPosition);
        if (joinSpot.x == room.x1()) {
            joinSpot.x--;
            return joinSpot;
        } else if (joinSpot.x + 1 == room.x2()) {
            joinSpot.x++;
            return joinSpot;
        }

        if (joinSpot.y == room.y1()) {
            joinSpot.y--;
            return joinSpot;
        } else if (joinSpot.y + 1 == room.y2()) {
            joinSpot.y++;
            return joinSpot;
        }

        return joinSpot;
    }

}
