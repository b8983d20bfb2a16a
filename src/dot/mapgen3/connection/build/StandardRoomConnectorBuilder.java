/*
 * Builds rectangular hallways and door positions that link pairs of map rooms, and collects them
 * in public lists that callers read afterwards. connectRooms walks each room's connectedRooms and
 * calls addConnectingHallway once for every pair not yet handled. After each failure it narrows
 * the width by one, until a try succeeds or the width reaches zero. addConnectingHallway tries, in
 * order, a door on a shared edge, a straight hallway, and then two L-shaped layouts in random
 * order; only the L shapes test the other rooms for collisions. Each placed hallway goes into
 * hallways and into a group in hallwayGroups. Each door goes into doors or emptyDoors, depending
 * on the rooms' prefersDoors. The isValidConnection overloads clear these lists first and try one
 * width; getPermissiveness and morePermissiveness step that width down to 1.
 */
package dot.mapgen3.connection.build;

import dot.Logger;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapRoomGroup;
import dot.mapgen3.RoomFlag;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

/**
 * Results pile up across calls to connectRooms and addHallway; only the isValidConnection
 * overloads clear them, through reset.
 */
public class StandardRoomConnectorBuilder implements RoomConnectionBuilder {

    /**
     * The starting hallway width; each retry loop steps down from it by one, and it is also the
     * first permissiveness value.
     */
    private final int hallwayWidth;
    /**
     * Clusters of hallways found touching by addHallway; a new group holding one hallway is made
     * whenever a hallway touches no existing group.
     */
    public ArrayList<MapRoomGroup<MapRoom>> hallwayGroups = new ArrayList<>();
    /**
     * Every placed hallway, in placement order, whether or not it joined an existing group.
     */
    public ArrayList<MapRoom> hallways = new ArrayList<>();
    /**
     * Door tiles for connections where the room, or one of the two rooms, prefers doors.
     */
    public ArrayList<MapPosition> doors = new ArrayList<>();
    /**
     * Connection tiles where no door is wanted; shapes that record a single door put it here only
     * when neither room prefers doors.
     */
    public ArrayList<MapPosition> emptyDoors = new ArrayList<>();

    /**
     * When false, every shape still draws the random connect spot and then replaces it with
     * Utils.mid of the same bounds.
     */
    public boolean randomizeHallwayConnectSpot = false;

    /**
     * Any width is accepted. A width of 0 or less makes connectRooms and addHallway fail every
     * pair without trying, while isValidConnection still runs one attempt at that width.
     */
    public StandardRoomConnectorBuilder(int hallwayWidth) {
        super();
        this.hallwayWidth = hallwayWidth;
    }

    /**
     * Opens safe paths between rooms
     *
     * @param rooms
     */
    @Override
    public void connectRooms(ArrayList<MapRoom> rooms) {
        int workingHallWaySize;
        // Rooms whose outer loop has finished. A pair A-B is joined while A is the outer room, so
        // A is skipped when B comes round and the pair is not joined twice.
        ArrayList<MapRoom> handledRooms = new ArrayList<>();
        for (MapRoom room : rooms) {
            for (MapRoom connectedRoom : room.connectedRooms) {
                if (handledRooms.contains(connectedRoom)) {
                    continue;
                }
                boolean success = false;
                workingHallWaySize = hallwayWidth;
                // The two rooms being joined are taken out of the copy, so the L-shaped hallways,
                // which run right up to them, are not refused by collides.
                ArrayList<MapRoom> collisionRooms = new ArrayList<>(rooms);
                collisionRooms.remove(room);
                collisionRooms.remove(connectedRoom);
                // With hallwayWidth 3 the tries are 3, 2 and 1, then the loop stops at 0. A failed
                // try records nothing, because every shape returns false before it calls
                // addHallway.
                while (!success && workingHallWaySize > 0) {
                    success = addConnectingHallway(collisionRooms, room, connectedRoom, workingHallWaySize);
                    workingHallWaySize--;
                }
                // Both ends are flagged, overwriting any earlier flag, and the loop goes on with
                // the next pair.
                if (!success) {
                    room.flag = RoomFlag.FailedToConnect;
                    connectedRoom.flag = RoomFlag.FailedToConnect;
                    Logger.warning("Failed to connect room " + room + " to " + connectedRoom + ".");
                }
            }
            handledRooms.add(room);
        }
    }

    private boolean isValidConnection(ArrayList<MapRoom> rooms, MapRoom room1, MapRoom room2,
                                      int hallwayWidth) {
        // Clears the result lists, so after a trial they hold only this trial's hallway and doors,
        // and anything connectRooms built before is gone.
        reset();
        // The caller's list is copied, so taking out the two rooms does not change it.
        ArrayList<MapRoom> clone = new ArrayList<>(rooms);
        clone.remove(room1);
        clone.remove(room2);
        // Exactly one width is tried here; the caller steps it down through morePermissiveness.
        return addConnectingHallway(clone, room1, room2, hallwayWidth);
    }

    @Override
    public boolean isValidConnection(ArrayList<MapRoom> rooms, MapRoom room1, MapRoom room2) {
        return isValidConnection(rooms, room1, room2, hallwayWidth);
    }

    /**
     * @return The current permissiveness value.
     * <p>
     * This value will be passed to the morePermissiveness(Object) method when
     * isValidConnection is returning false.
     */
    @Override
    public Object getPermissiveness() {
        // The permissiveness is the hallway width boxed as an Integer; the methods below cast it
        // back.
        return hallwayWidth;
    }

    /**
     * @param permissiveness
     * @return A value that is more permissive than the current state,
     * or null if you couldn't get any more permissive.
     */
    @Override
    public Object morePermissiveness(Object permissiveness) {
        // A narrower hallway is more permissive: 3 gives 2, 2 gives 1, and 1 gives null because a
        // width of 0 is not allowed. An argument that is not an Integer fails the cast.
        int newHallwayWidth = (Integer) permissiveness - 1;
        if (newHallwayWidth > 0) {
            return newHallwayWidth;
        } else {
            return null;
        }
    }

    @Override
    public boolean isValidConnection(ArrayList<MapRoom> rooms, MapRoom room1, MapRoom room2, Object permissiveness) {
        // Expects a value from getPermissiveness or morePermissiveness; this local width hides the
        // field.
        int hallwayWidth = (Integer) permissiveness;
        return isValidConnection(rooms, room1, room2, hallwayWidth);
    }

    /**
     * The same width retry loop as connectRooms. The caller's collision list is passed on as
     * given, whereas connectRooms removes the two rooms first, and nothing is flagged or logged on
     * failure.
     */
    public boolean addHallway(ArrayList<MapRoom> collisionChecks, MapRoom room1, MapRoom room2) {
        int workingHallWaySize = hallwayWidth;
        boolean success = false;
        while (!success && workingHallWaySize > 0) {
            success = addConnectingHallway(collisionChecks, room1, room2, workingHallWaySize);
            workingHallWaySize--;
        }
        return success;
    }

    /**
     * Clears all four result lists; only the private isValidConnection calls it.
     */
    private void reset() {
        hallwayGroups.clear();
        hallways.clear();
        doors.clear();
        emptyDoors.clear();
    }

    /**
     * Will add a single hallway between two rooms.
     *
     * @param collisionChecks The rooms to check for collision.
     * @param room1           Room
     * @param room2           Room
     * @param hallWaySize     Width of hallway.
     * @return true if the rooms were connected.
     */
    private boolean addConnectingHallway(ArrayList<MapRoom> collisionChecks, MapRoom room1, MapRoom room2,
                                         int hallWaySize) {
        // The cheapest shapes come first: a door on a shared edge, then a straight corridor, then
        // the L shapes; the first one that succeeds wins.
        boolean success;
        success = createTouchingNorthSouth(room1, room2);
        if (success) {
            return true;
        }
        success = createTouchingEastWest(room1, room2);
        if (success) {
            return true;
        }
        // The straight shapes do not use collisionChecks; only the L shapes below do.
        success = createDirectEastWest(room1, room2, hallWaySize);
        if (success) {
            return true;
        }
        success = createdDirectNorthSouth(room1, room2, hallWaySize);
        if (success) {
            return true;
        }

        // A coin flip decides which L shape is tried first, so the same pair can get different
        // layouts from run to run.
        if (Utils.randBoolean()) {
            success = createEastWestLHallway(collisionChecks, room1, room2, hallWaySize);
            if (success) {
                return true;
            }
            success = createNorthLHallway(collisionChecks, room1, room2, hallWaySize);
            if (success) {
                return true;
            }
        } else {
            success = createNorthLHallway(collisionChecks, room1, room2, hallWaySize);
            if (success) {
                return true;
            }
            success = createEastWestLHallway(collisionChecks, room1, room2, hallWaySize);
            if (success) {
                return true;
            }
        }
        return false;
    }

    /**
     * Single hallway from north to south.
     *
     * @param room1       Room
     * @param room2       Room
     * @param hallWaySize Width of hallway.
     * @return true if hallway created.
     */
    private boolean createdDirectNorthSouth(MapRoom room1, MapRoom room2, int hallWaySize) {
        // Find x overlap.
        int x_lowerBound = (int) Math.max(room1.x1(), room2.x1());
        // Subtracting the width keeps the whole hallway inside the shared x span. For example,
        // rooms spanning x 0..10 and 4..20 with width 3 give bounds 4 and 7.
        int x_upperBound = (int) Math.min(room1.x2(), room2.x2()) - hallWaySize;
        int x_range = x_upperBound - x_lowerBound;
        if (x_range < 0) {
            return false;
        }

        // Find y no overlap
        int y_hallway_start = (int) Math.min(room1.y2(), room2.y2()) + 1;
        // The rows strictly between the rooms: upper y2 = 5 and lower y1 = 12 give start 6, end 11
        // and height 5. Touching or overlapping rooms give a negative height and fail here.
        int y_hallway_end = (int) Math.max(room1.y1(), room2.y1()) - 1;
        int height = y_hallway_end - y_hallway_start;
        if (height < 0) {
            return false;
        }

        // The random start is always drawn, then replaced by Utils.mid when
        // randomizeHallwayConnectSpot is false.
        int x_hallway_start = Utils.randInt(x_lowerBound, x_upperBound);
        if (!randomizeHallwayConnectSpot) {
            x_hallway_start = Utils.mid
                    (
                            x_lowerBound, x_upperBound
                    );
        }
        int x_hallway_end = x_hallway_start + hallWaySize;

        MapRoom hallway = new MapRoom();
        hallway.position.x = x_hallway_start;
        hallway.position.y = y_hallway_start;
        hallway.size.width = x_hallway_end - x_hallway_start;
        hallway.size.height = height;
        hallway.flag = RoomFlag.HallWay1;

        // The door column is one left of Utils.mid of the hallway's horizontal span.
        int x_door = Utils.mid(x_hallway_start, x_hallway_end) - 1;

        // Short gaps, height 0 to 4, get one hallway three wide and one row taller, and a single
        // door. That door goes in doors unless neither room prefers doors, and the returned group
        // is not used.
        if (height < 5) {
            // Use entire hallway space if room doesn't have enough space for door
            if (room1.y1() < room2.y1()) {
                hallway.size.width = 3;
                hallway.size.height = hallway.size.height + 1;

                addHallway(room1, room2, hallway);

                if (!room1.prefersDoors() && !room2.prefersDoors()) {
                    emptyDoors.add(new MapPosition(x_door, y_hallway_start - 1));
                } else {
                    doors.add(new MapPosition(x_door, y_hallway_start - 1));
                }
            } else {
                // Otherwise the hallway moves up a row and the door goes on y_hallway_end, one
                // less than the larger y1.
                hallway.position.y -= 1;
                hallway.size.height = hallway.size.height + 1;
                hallway.size.width = 3;

                addHallway(room1, room2, hallway);

                if (!room1.prefersDoors() && !room2.prefersDoors()) {
                    emptyDoors.add(new MapPosition(x_door, y_hallway_end));
                } else {
                    doors.add(new MapPosition(x_door, y_hallway_end));
                }

            }
            return true;
        }

        // Longer gaps keep their size and get a door at each end; each room picks doors or
        // emptyDoors by its own prefersDoors.
        MapRoomGroup group = addHallway(room1, room2, hallway);

        MapRoom topRoom = null;
        MapRoom bottomRoom = null;
        // The room with the smaller y2 counts as the top room.
        if (room1.y2() < room2.y2()) {
            topRoom = room1;
            bottomRoom = room2;
        } else {
            topRoom = room2;
            bottomRoom = room1;
        }
        // The bottom door sits on y_hallway_end, just above the lower room; the top door sits on
        // y_hallway_start - 1, the upper room's y2 row.
        this.addDoor(group, bottomRoom, new MapPosition(x_door, y_hallway_end));
        this.addDoor(group, topRoom, new MapPosition(x_door, y_hallway_start - 1));

        return true;
    }

    private void addDoor(MapRoomGroup group, MapRoom room,
                         MapPosition mapPosition) {
        // The list is chosen from this one room's prefersDoors alone.
        if (room.prefersDoors()) {
            doors.add(mapPosition);
        } else {
            emptyDoors.add(mapPosition);
        }
    }

    private MapRoomGroup addHallway(MapRoom room1, MapRoom room2,
                                    MapRoom hallway) {
        // The hallway is grown by one, so a hallway lying next to an existing one, and not only
        // one overlapping it, joins its group.
        MapRoom hallwayExpanded = hallway.expand(1);
        // Groups are scanned in creation order and the first touching one is returned, so a
        // hallway that touches two groups does not merge them.
        for (MapRoomGroup<MapRoom> group : hallwayGroups) {
            for (MapRoom compareHallway : group.rooms) {
                if (hallwayExpanded.intersects(compareHallway)) {
                    // On a match the hallway is added to the flat list, and the existing group is
                    // returned with its rooms list as it was.
                    hallways.add(hallway);
                    return group;
                }
            }
        }
        hallways.add(hallway);

        // No touching hallway was found, so a new group starts with this hallway as its only
        // member.
        MapRoomGroup<MapRoom> group = new MapRoomGroup<>();
        group.rooms.add(hallway);
        hallwayGroups.add(group);
        return group;

    }

    private boolean createTouchingNorthSouth(MapRoom room1, MapRoom room2) {
        // Find x overlap.
        int x_lowerBound = (int) Math.max(room1.x1(), room2.x1());
        // The x spans must overlap by at least one: min x2 - max x1 must be 1 or more.
        int x_upperBound = (int) Math.min(room1.x2(), room2.x2()) - 1;
        int x_range = x_upperBound - x_lowerBound;
        if (x_range < 0) {
            return false;
        }

        // Find y no overlap
        int y_start = (int) Math.min(room1.y2(), room2.y2()) + 1;
        // Succeeds only when the rooms touch or overlap along y. Upper y2 = 5 with lower y1 = 6
        // gives start 6, end 5 and height -1; lower y1 = 7 gives height 0 and is left to the
        // hallway shapes.
        int y_end = (int) Math.max(room1.y1(), room2.y1()) - 1;
        int height = y_end - y_start;
        if (height > -1) {
            return false;
        }

        // Choose point in overlap to connect.
        int x_door = Utils.randInt(x_lowerBound, x_upperBound);
        if (!randomizeHallwayConnectSpot) {
            x_door = Utils.mid(x_lowerBound, x_upperBound);
        }

        // The door sits on y_start - 1, the smaller y2, and no hallway is built.
        int y_door = y_start - 1;
        if (!room1.prefersDoors() && !room2.prefersDoors()) {
            emptyDoors.add(new MapPosition(x_door, y_door));
        } else {
            doors.add(new MapPosition(x_door, y_door));
        }

        return true;

    }

    private boolean createTouchingEastWest(MapRoom room1, MapRoom room2) {
        // Find x no overlap.
        int x_start = (int) Math.min(room1.x2(), room2.x2()) + 1;
        int x_end = (int) Math.max(room1.x1(), room2.x1()) - 1;
        int width = x_end - x_start;
        if (width > -1) {
            return false;
        }

        // Find y overlap
        int y_lowerBound = (int) Math.max(room1.y1(), room2.y1());
        int y_upperBound = (int) Math.min(room1.y2(), room2.y2()) - 1;
        int y_range = y_upperBound - y_lowerBound;
        if (y_range < 0) {
            return false;
        }

        // The door column is the smaller x2; the row is chosen within the shared y span.
        int x_door = x_start - 1;
        int y_door = Utils.randInt(y_lowerBound, y_upperBound);
        if (!randomizeHallwayConnectSpot) {
            y_door = Utils.mid(y_lowerBound, y_upperBound);
        }

        if (!room1.prefersDoors() && !room2.prefersDoors()) {
            emptyDoors.add(new MapPosition(x_door, y_door));
        } else {
            doors.add(new MapPosition(x_door, y_door));
        }

        return true;
    }

    private boolean createDirectEastWest(MapRoom room1, MapRoom room2, int hallWaySize) {
        // Find y overlap.
        int y_lowerBound = (int) Math.max(room1.y1(), room2.y1());
        // Mirrors createdDirectNorthSouth: the shared y span, less the width, bounds the hallway's
        // top row.
        int y_upperBound = (int) Math.min(room1.y2(), room2.y2()) - hallWaySize;
        int y_range = y_upperBound - y_lowerBound;
        if (y_range < 0) {
            return false;
        }

        // Find x no overlap
        int x_hallway_start = (int) Math.min(room1.x2(), room2.x2()) + 1;
        int x_hallway_end = (int) Math.max(room1.x1(), room2.x1()) - 1;
        int width = x_hallway_end - x_hallway_start;
        if (width < 0) {
            return false;
        }

        int y_hallway_start = Utils.randInt(y_lowerBound, y_upperBound);
        if (!randomizeHallwayConnectSpot) {
            y_hallway_start = Utils.mid(y_lowerBound, y_upperBound);
        }
        int y_hallway_end = y_hallway_start + hallWaySize;

        MapRoom hallway = new MapRoom();
        hallway.position.x = x_hallway_start;
        hallway.position.y = y_hallway_start;
        // The width is x_hallway_end - x_hallway_start, so a gap with start 11 and end 15 gives
        // width 4 and takes the short-hallway path below.
        hallway.size.width = width;
        hallway.size.height = y_hallway_end - y_hallway_start;
        hallway.flag = RoomFlag.HallWay1;

        int y_door = Utils.mid(y_hallway_start, y_hallway_end) - 1;

        // Gaps under 5 wide become one hallway three tall and one column wider, with a single
        // door, as in the north-south case.
        if (width < 5) {
            // Use entire hallway space if room doesn't have enough space for door
            if (room1.x1() < room2.x1()) {
                hallway.size.width = hallway.size.width + 1;
                hallway.size.height = 3;

                addHallway(room1, room2, hallway);

                if (!room1.prefersDoors() && !room2.prefersDoors()) {
                    emptyDoors.add(new MapPosition(x_hallway_start - 1, y_door));
                } else {
                    doors.add(new MapPosition(x_hallway_start - 1, y_door));
                }
            } else {
                // When room1 does not start further left, the hallway moves one column left and
                // the door goes at x_hallway_end.
                hallway.position.x -= 1;
                hallway.size.width = hallway.size.width + 1;
                hallway.size.height = 3;

                addHallway(room1, room2, hallway);

                if (!room1.prefersDoors() && !room2.prefersDoors()) {
                    emptyDoors.add(new MapPosition(x_hallway_end, y_door));
                } else {
                    doors.add(new MapPosition(x_hallway_end, y_door));
                }

            }
            return true;
        }

        MapRoomGroup group = addHallway(room1, room2, hallway);

        MapRoom eastRoom = null;
        MapRoom westRoom = null;
        // The room with the smaller x2 is named eastRoom here; its door is at x_hallway_start - 1,
        // which is that x2 column.
        if (room1.x2() < room2.x2()) {
            eastRoom = room1;
            westRoom = room2;
        } else {
            eastRoom = room2;
            westRoom = room1;
        }
        this.addDoor(group, eastRoom, new MapPosition(x_hallway_start - 1, y_door));
        this.addDoor(group, westRoom, new MapPosition(x_hallway_end, y_door));

        return true;
    }

    /**
     * L Shaped hallway between rooms.
     *
     * @param collisionChecks The rooms to check for collision.
     * @param room1           Room
     * @param room2           Room
     * @param hallWaySize     Width of hallway.
     * @return true if hallway created.
     */
    private boolean createNorthLHallway(ArrayList<MapRoom> collisionChecks, MapRoom room1, MapRoom room2,
                                        int hallWaySize) {
        // The top room is the one with the smaller y2; both L builders use this rule.
        MapRoom topRoom = null;
        MapRoom bottomRoom = null;
        if (room1.y2() < room2.y2()) {
            topRoom = room1;
            bottomRoom = room2;
        } else {
            topRoom = room2;
            bottomRoom = room1;
        }

        // When the top room starts further left, the vertical leg drops to just above the bottom
        // room and the horizontal leg runs right from the top room's right side.
        if (topRoom.x1() < bottomRoom.x1()) {
            int x1 = (int) Math.max(topRoom.x2(), bottomRoom.x1());
            double x2 = bottomRoom.x2();
            double y1 = topRoom.y1();
            double y2 = Math.min(topRoom.y2(), bottomRoom.y1());
            // Example: top room x 0..10, y 0..8; bottom room x 20..30, y 15..25; width 3. Then x1
            // = 20, x2 = 30, y2 = 8, xMidPoint = 25 and yMidPoint = 4.
            int xMidPoint = (int) Math.round((x1 + x2) / 2d);
            int yMidPoint = (int) Math.round((y1 + y2) / 2d);

            MapRoom hallway1 = new MapRoom();
            // Continuing the example: max(23, 11) puts the vertical leg at x 23, y 2. It is 3 wide
            // and 15 - 2 - 1 = 12 tall, ending one row above the bottom room. The max keeps it
            // right of the top room.
            hallway1.position.x = Math.max(xMidPoint - 2, topRoom.x2() + 1);
            hallway1.position.y = (yMidPoint - 2);
            hallway1.size.width = hallWaySize;
            hallway1.size.height = (int) bottomRoom.y1() - (int) hallway1.position.y - 1;
            hallway1.flag = RoomFlag.HallWay1;


            // Each leg is checked before anything is recorded, so a failure here leaves the result
            // lists untouched.
            if (hallway1.size.height <= 0 || collides(collisionChecks, hallway1)) {
                return false;
            }

            MapRoom hallway2 = new MapRoom();
            hallway2.position.x = topRoom.x2() + 1;
            hallway2.position.y = yMidPoint - 2;
            // Runs from the top room's right side to one short of xMidPoint + 2: in the example it
            // starts at x 11, width 27 - 11 - 1 = 15, 3 tall at y 2.
            hallway2.size.width = (xMidPoint + 2) - (int) hallway2.position.x - 1;
            hallway2.size.height = hallWaySize;
            hallway2.flag = RoomFlag.HallWay2;

            // The link to the horizontal leg is set before that leg is checked.
            hallway1.hallwayReference = hallway2;

            if (hallway2.size.width <= 0 || collides(collisionChecks, hallway2)) {
                return false;
            }

            // Door positions are drawn from each leg's inner range, keeping off its first and last
            // tiles where the range allows; see roomEdgeProtectedRandom.
            int xDoor = roomEdgeProtectedRandom((int) hallway1.x1() + 1, (int) hallway1.x2() - 2);
            int yDoor = roomEdgeProtectedRandom((int) hallway2.y1() + 1, (int) hallway2.y2() - 2);

            // A door column at or past the bottom room's x2 would fall outside that room's span,
            // so the whole shape is refused.
            if (xDoor >= bottomRoom.x2()) {
                return false;
            }

            MapRoomGroup group1 = addHallway(room1, room2, hallway1);
            MapRoomGroup group2 = addHallway(room1, room2, hallway2);

            // The bottom room's door is on the row above its y1; the top room's door is on its x2
            // column, at the horizontal leg's row.
            this.addDoor(group1, bottomRoom, new MapPosition(xDoor, bottomRoom.y1() - 1));
            this.addDoor(group2, topRoom, new MapPosition(topRoom.x2(), yDoor));

            return true;
        } else {

            // Create hallway at center point area
            double x1 = bottomRoom.x1();
            // The top room starts at or right of bottom.x1. The midpoint lies between bottom.x1
            // and the nearer of bottom.x2 and top.x1, and the horizontal leg runs right from
            // xMidPoint - 2 to one short of top.x1.
            double x2 = Math.min(bottomRoom.x2(), topRoom.x1());
            double y1 = topRoom.y1();
            double y2 = Math.min(topRoom.y2(), bottomRoom.y1());
            int xMidPoint = (int) Math.round((x1 + x2) / 2d);
            int yMidPoint = (int) Math.round((y1 + y2) / 2d);

            MapRoom hallway1 = new MapRoom();
            hallway1.position.x = xMidPoint - 2;
            hallway1.position.y = (yMidPoint - 2);
            hallway1.size.width = hallWaySize;
            hallway1.size.height = (int) bottomRoom.y1() - (int) hallway1.position.y - 1;
            hallway1.flag = RoomFlag.HallWay1;

            if (hallway1.size.height <= 0 || collides(collisionChecks, hallway1)) {
                return false;
            }

            MapRoom hallway2 = new MapRoom();
            hallway2.position.x = xMidPoint - 2;
            hallway2.position.y = yMidPoint - 2;
            // Example: top.x1 = 30 and xMidPoint = 12 give 30 - 12 + 2 - 1 = 19 columns, starting
            // at x 10.
            hallway2.size.width = (int) topRoom.x1() - xMidPoint + 2 - 1;
            hallway2.size.height = hallWaySize;
            hallway2.flag = RoomFlag.HallWay1;

            hallway1.hallwayReference = hallway2;

            if (hallway2.size.width <= 0 || collides(collisionChecks, hallway2)) {
                return false;
            }

            int xDoor = roomEdgeProtectedRandom((int) hallway1.x1() + 1, (int) hallway1.x2() - 2);
            int yDoor = roomEdgeProtectedRandom((int) hallway2.y1() + 1, (int) hallway2.y2() - 2);
            // In this branch the row is checked instead: a door row at or below the top room's y2
            // would fall outside that room's span.
            if (yDoor >= topRoom.y2()) {
                return false;
            }

            MapRoomGroup group1 = addHallway(room1, room2, hallway1);
            MapRoomGroup group2 = addHallway(room1, room2, hallway2);

            this.addDoor(group1, bottomRoom, new MapPosition(xDoor, bottomRoom.y1() - 1));
            this.addDoor(group2, topRoom, new MapPosition(topRoom.x1() - 1, yDoor));

            return true;
        }
    }

    /**
     * @param collisionChecks The rooms to check for collision.
     * @param hallway         Hallway to test, grown by one tile on every side.
     * @return true if the hallway touches any of the given rooms.
     */
    private boolean collides(ArrayList<MapRoom> collisionChecks, MapRoom hallway) {
        hallway = hallway.expand(1);
        // A linear scan over every room in the list; the first hit returns true, and an empty list
        // gives false.
        for (MapRoom collisionCheck : collisionChecks) {
            if (collisionCheck.intersects(hallway)) {
                return true;
            }
        }
        return false;
    }

    /**
     * L Shaped hallway between rooms.
     *
     * @param collisionChecks The rooms to check for collision.
     * @param room1           Room
     * @param room2           Room
     * @param hallWaySize     Width of hallway.
     * @return true if hallway created.
     */
    private boolean createEastWestLHallway(ArrayList<MapRoom> collisionChecks, MapRoom room1, MapRoom room2,
                                           int hallWaySize) {
        MapRoom topRoom = null;
        MapRoom bottomRoom = null;
        if (room1.y2() < room2.y2()) {
            topRoom = room1;
            bottomRoom = room2;
        } else {
            topRoom = room2;
            bottomRoom = room1;
        }

        // When the top room starts further left, the vertical leg drops from the top room's bottom
        // edge and the horizontal leg runs right to the bottom room's left side.
        if (topRoom.x1() < bottomRoom.x1()) {
            // Create hallway at center point area
            int x1 = (int) topRoom.x1();
            int x2 = (int) Math.min(topRoom.x2(), bottomRoom.x1());
            int y1 = (int) Math.max(bottomRoom.y1(), topRoom.y2());
            int y2 = (int) bottomRoom.y2();
            // Uses Utils.mid here, while the other L branches round the average of the bounds.
            int xMidPoint = Utils.mid(x1, x2);
            int yMidPoint = Utils.mid(y1, y2);

            MapRoom hallway1 = new MapRoom();
            hallway1.position.x = (xMidPoint - 2);
            hallway1.position.y = topRoom.y2() + 1;
            hallway1.size.width = hallWaySize;
            // The height runs from top.y2 + 1 down to yMidPoint inclusive: top.y2 = 8 and
            // yMidPoint = 20 give 20 - 9 + 1 = 12 rows.
            hallway1.size.height = (yMidPoint - (int) hallway1.position.y) + 1;
            hallway1.flag = RoomFlag.HallWay1;

            if (hallway1.size.height <= 0 || collides(collisionChecks, hallway1)) {
                return false;
            }

            MapRoom hallway2 = new MapRoom();
            hallway2.position.x = xMidPoint - 2;
            // The max keeps the horizontal leg below the top room when yMidPoint - 2 would reach
            // into it.
            hallway2.position.y = Math.max(yMidPoint - 2, topRoom.y2() + 1);
            // Ends one column short of bottom.x1, which is where the bottom room's door goes.
            hallway2.size.width = (int) bottomRoom.x1() - (int) hallway2.position.x - 1;
            hallway2.size.height = hallWaySize;
            hallway2.flag = RoomFlag.HallWay2;

            hallway1.hallwayReference = hallway2;

            if (hallway2.size.width <= 0 || collides(collisionChecks, hallway2)) {
                return false;
            }

            int xDoor = roomEdgeProtectedRandom((int) hallway1.x1() + 1, (int) hallway1.x2() - 2);
            int yDoor = roomEdgeProtectedRandom((int) hallway2.y1() + 1, (int) hallway2.y2() - 2);
            // A door row at or past the bottom room's y2 would fall outside that room's span, so
            // the shape is refused.
            if (yDoor >= bottomRoom.y2()) {
                return false;
            }

            MapRoomGroup group1 = addHallway(room1, room2, hallway1);
            MapRoomGroup group2 = addHallway(room1, room2, hallway2);

            // The top room's door is on its own y2 row, above the vertical leg; the bottom room's
            // door is one column left of its x1.
            this.addDoor(group1, topRoom, new MapPosition(xDoor, topRoom.y2()));
            this.addDoor(group2, bottomRoom, new MapPosition(bottomRoom.x1() - 1, yDoor));

            return true;
        } else {

            // The top room starts at or right of bottom.x1. The vertical leg comes down from the
            // top room, and the horizontal leg runs right from just past the bottom room's x2.
            int x1 = (int) Math.max(topRoom.x1(), bottomRoom.x2());
            int x2 = (int) topRoom.x2();
            int y1 = (int) Math.max(bottomRoom.y1(), topRoom.y2());
            int y2 = (int) bottomRoom.y2();
            int xMidPoint = (int) Math.round((x1 + x2) / 2d);
            int yMidPoint = (int) Math.round((y1 + y2) / 2d);

            MapRoom hallway1 = new MapRoom();
            hallway1.position.x = Math.max(xMidPoint - 2, bottomRoom.x2() + 1);
            hallway1.position.y = (topRoom.y2() + 1);
            hallway1.size.width = hallWaySize;
            // Adds hallWaySize - 2: with width 3, top.y2 = 8 and yMidPoint = 20 this gives (20 -
            // 9) + 3 - 2 = 12 rows, the same as the other branch for width 3.
            hallway1.size.height = (yMidPoint - (int) hallway1.position.y) + hallWaySize - 2;
            hallway1.flag = RoomFlag.HallWay1;

            if (hallway1.size.height <= 0 || collides(collisionChecks, hallway1)) {
                return false;
            }

            MapRoom hallway2 = new MapRoom();
            hallway2.position.x = bottomRoom.x2() + 1;
            hallway2.position.y = Math.max(yMidPoint - 2, topRoom.y2() + 1);
            // Ends one column short of xMidPoint: bottom.x2 = 10 and xMidPoint = 25 give x 11 and
            // width 25 - 11 - 1 = 13.
            hallway2.size.width = xMidPoint - (int) hallway2.position.x - 1;
            hallway2.size.height = hallWaySize;
            hallway2.flag = RoomFlag.HallWay2;

            hallway1.hallwayReference = hallway2;

            if (hallway2.size.width <= 0 || collides(collisionChecks, hallway2)) {
                return false;
            }

            int xDoor = roomEdgeProtectedRandom((int) hallway1.x1() + 1, (int) hallway1.x2() - 2);
            int yDoor = roomEdgeProtectedRandom((int) hallway2.y1() + 1, (int) hallway2.y2() - 2);
            // Both doors are checked here: the column must fall before top.x2 and the row before
            // bottom.y2.
            if (xDoor >= topRoom.x2() || (yDoor >= bottomRoom.y2())) {
                return false;
            }

            MapRoomGroup group1 = addHallway(room1, room2, hallway1);
            MapRoomGroup group2 = addHallway(room1, room2, hallway2);

            this.addDoor(group1, topRoom, new MapPosition(xDoor, topRoom.y2()));
            // The bottom room's door is on its x2 column, just left of where the horizontal leg
            // begins.
            this.addDoor(group2, bottomRoom, new MapPosition(bottomRoom.x2(), yDoor));

            return true;
        }
    }

    /**
     * Random value in the given range; if the range is empty it is widened
     * by one on each side, up to twice.
     *
     * @param lowBound
     * @param highBound
     * @return
     */
    private int roomEdgeProtectedRandom(int lowBound, int highBound) {
        // A non-empty range is used as it is.
        if (highBound >= lowBound) {
            return Utils.randInt(lowBound, highBound);
        }
        // Widening one step at a time: low 6, high 3 fails and becomes 5 and 4, which still fails,
        // then 4 and 5, which is used.
        lowBound--;
        highBound++;
        if (highBound >= lowBound) {
            return Utils.randInt(lowBound, highBound);
        }
        lowBound--;
        highBound++;
        if (highBound >= lowBound) {
            return Utils.randInt(lowBound, highBound);
        }
        // Still empty after two widenings, as with low 8 and high 3, which end as 6 and 5: the
        // lowered lower bound is returned with no randomness.
        return lowBound;
    }

}
