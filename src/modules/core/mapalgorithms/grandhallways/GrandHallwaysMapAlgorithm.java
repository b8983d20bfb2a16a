/*
 * Carves a dungeon layout into a MapGenContext, in a fixed order. It walls the whole area and lays
 * out grand hallways in a centred sub-area. Locked rooms are spread around the edge of that
 * layout, and more rooms are grown into the remaining space. Once rooms and hallways are cleared,
 * it finds connections, builds connecting hallways and doors, then hands out quest, weighted and
 * stair decorators. Temporary MapGen floor markers are painted back to the default floor, and the
 * results are published on the context. The public fields are read during generate and should be
 * set before it runs, as the factory does.
 */
package modules.core.mapalgorithms.grandhallways;

import dot.Logger;
import dot.data.dungeonRoomPlacements.RoomWeightList;
import dot.data.dungeonRoomSelection.RoomSelection;
import dot.data.mapalgorithms.MapAlgorithm;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedDoor;
import dot.mapgen3.connection.RoomConnectionFinderUtil;
import dot.mapgen3.connection.build.StandardRoomConnectorBuilder;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.hallways.HallwayPlacer;
import dot.mapgen3.hallways.HallwayPlacerResult;
import dot.mapgen3.roomgrowth.DesiredRoomSize;
import dot.mapgen3.roomgrowth.GrowerMapRoom;
import dot.mapgen3.roomgrowth.RoomGrower;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.rooms.dungeon.RoomDecoratorReference;
import dot.mapgen3.tools.RoomAssigner2;
import dot.mapgen3.tools.RoomForceSpreader;
import dot.tilemap.FloorStyle;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import modules.dungeon.roomDecorators.dungeon.StairsDown_Room;
import modules.dungeon.roomDecorators.dungeon.StairsUp_Room;

public class GrandHallwaysMapAlgorithm implements MapAlgorithm {

    /**
     * Required room decorators; every entry is placed on each generate call along with any
     * selection drop.
     */
    public ArrayList<RoomDecoratorReference> rooms;
    public RoomSelection roomSelection;
    public RoomWeightList roomWeights;
    /**
     * Down stairs are added only when both this flag and the context's requiresDownStairs are
     * true.
     */
    public boolean addDownStairs = true;
    public double connectivity;

    public boolean addDoors;
    public int maxRooms;
    public int height;
    public int width;

    public int hallwayGridSize;

    public int hallwaySize;

    public double smallRoomPercentage;
    public double largeRoomPercentage;

    public GrandHallwaysMapAlgorithm() {
        this.rooms = new ArrayList<>();
    }

    @Override
    public void generate(MapGenContext map, MapArea area) {
        System.out.println("\n\n[Generate Grand Hallways]");

        // Copying keeps the selection drop out of the rooms field, so repeated generate calls
        // don't pile up rooms.
        ArrayList<RoomDecoratorReference> lockedRoomDecorators = new ArrayList<>(rooms);

        // Add rooms from room selection
        if (roomSelection != null) {
            ArrayList<RoomDecoratorReference> roomSelectionRooms = roomSelection.generateDrop();
            lockedRoomDecorators.addAll(roomSelectionRooms);
        }

        // Mark the play area as wall
        MapGenUtil.markAsWall(map, area);

        ArrayList<MapRoom> grandHallwayRooms = createGrandHallways(area);
        ArrayList<MapRoom> lockedRooms = placeLockedRooms(lockedRoomDecorators, grandHallwayRooms);
        // The grown seeds come first, then the locked rooms are appended, so both kinds go through
        // clearing, connection and decorator assignment together.
        ArrayList<MapRoom> rooms = growRooms(area, lockedRooms, grandHallwayRooms);
        rooms.addAll(lockedRooms);

        // Clear room map space
        MapGenUtil.clearRooms(map, grandHallwayRooms);
        MapGenUtil.clearRooms(map, rooms);

        // This has to run before connectRooms, because the connector builds hallways from the
        // connections found here.
        determineConnections(rooms, grandHallwayRooms);

        // Create hallways, with doors
        StandardRoomConnectorBuilder connectionBuilder = new StandardRoomConnectorBuilder(hallwaySize);
        connectionBuilder.connectRooms(rooms);
        ArrayList<MapRoom> hallways = connectionBuilder.hallways;
        ArrayList<MapPosition> doors = connectionBuilder.doors;

        // Try to avoid hallways in entry/exit
        doors = MapUtil.selectGoodDoors(map, hallways, doors, !addDoors);

        // Clear hallway/door map space
        MapGenUtil.clearRooms(map, hallways);
        MapGenUtil.clearDoors(map, doors);

        // Ensure proper doors for made grand hallways / hallways
        cleanDoors(map, grandHallwayRooms, doors);
        cleanDoors(map, hallways, doors);

        // The candidate list is rebuilt on every pass, so a room given a quest decorator is
        // excluded from later picks. When no undecorated room is left, the request is logged and
        // skipped.
        for (RoomDecorator roomDecorator : map.requestedQuestRooms) {
            ArrayList<MapRoom> available = rooms.stream()
                    .filter(x -> x.getDecorator() == null)
                    .collect(Collectors.toCollection(ArrayList::new));

            MapRoom selected = Utils.randomItem(available);

            if (selected == null) {
                Logger.warning("Selected quest room is empty");
                continue;
            }

            selected.setDecorator(roomDecorator);
            selected.priority = 10;
        }

        // This runs after quest rooms are set, so the assigner sees those decorators already in
        // place.
        if (roomWeights != null) {
            RoomAssigner2 roomAssigner = new RoomAssigner2();
            roomAssigner.assignRooms(rooms, roomWeights.list);
        }

        // Stairs come after every other assignment. Stair selection prefers rooms with a null
        // decoratorKey, so earlier assignments steer where the stairs go.
        addStairs(grandHallwayRooms, rooms, map.requiresUpstairs, map.requiresDownStairs);

        // Paint room and hallway tiles
        for (int _x = 0; _x < map.width; _x++) {
            for (int _y = 0; _y < map.height; _y++) {
                if (map.floorStyle[_x][_y] == FloorStyle.MapGen_RoomPadding.value) {
                    map.floorStyle[_x][_y] = map.defaultFloor.id;
                } else if (map.floorStyle[_x][_y] == FloorStyle.MapGen_Hallway.value) {
                    map.floorStyle[_x][_y] = map.defaultFloor.id;
                }
            }
        }

        // Add rooms and hallways to map
        map.rooms.addAll(rooms);
        map.hallways.addAll(hallways);
        // Grand hallways are published as hallways, not rooms.
        map.hallways.addAll(grandHallwayRooms);

        // When doors are disabled, each door position becomes a PlacedDoor in emptyDoors instead.
        if (addDoors) {
            map.addDoors(doors);
        } else {
            List<PlacedDoor> emptyDoors = doors.stream().map(x -> new PlacedDoor(x)).collect(Collectors.toList());
            map.emptyDoors.addAll(emptyDoors);
        }

        System.out.println("Done");
    }

    /**
     * Gives each locked room its preferred size, a spread buffer of 2 and priority 9. Each one
     * starts at the centre of a random edge sub-area of the hallway bounding box, grown by 20.
     * RoomForceSpreader then spreads them with the grand hallways also passed in. On timeout every
     * room is re-seeded and the spread runs again, and the loop has no retry limit. Returning
     * early on empty input skips taking the bounding box.
     */
    private ArrayList<MapRoom> placeLockedRooms(ArrayList<RoomDecoratorReference> lockedRoomDecorators, ArrayList<MapRoom> grandHallwayRooms) {
        if (lockedRoomDecorators.isEmpty()) {
            return new ArrayList<>();
        }

        // Create rooms in random locations on the edge of the hallway bounds
        MapArea boundedArea = MapUtil.getBoundingBox(grandHallwayRooms).expand(20);

        ArrayList<MapRoom> lockedRooms = new ArrayList<>();
        for (RoomDecoratorReference roomDecoratorRef : lockedRoomDecorators) {
            MapRoom room = new MapRoom();
            RoomDecorator decorator = roomDecoratorRef.roomDecorator;

            room.setDecoratorWithParams(roomDecoratorRef);
            room.size = decorator.getPreferredSizeOrDefault();
            room.spreadBuffer = 2;
            room.priority = 9;
            room.position = boundedArea.getRandomEdgeSubArea(room.size.width, room.size.height).getCenter().toVector();

            lockedRooms.add(room);
        }

        boolean success = false;
        while (!success) {
            try {
                RoomForceSpreader roomSpreader = new RoomForceSpreader();
                roomSpreader.execute(lockedRooms, grandHallwayRooms);
                success = true;
            } catch (RoomForceSpreader.TimeOutException exception) {
                Logger.warning("Failed to place special rooms, trying again");
                for (MapRoom lockedRoom : lockedRooms) {
                    lockedRoom.position = boundedArea.getRandomEdgeSubArea(lockedRoom.size.width, lockedRoom.size.height).getCenter().toVector();
                }
            }
        }

        return lockedRooms;
    }

    /**
     * A room is valid when it is at least 6 by 6 and not large enough for DesiredRoomSize.Large.
     * For example, 8x7 passes and 5x10 fails on width.
     */
    private boolean validStairsSize(MapRoom room) {
        if (room.size.width < 6) return false;
        if (room.size.height < 6) return false;
        if (DesiredRoomSize.Large.isLargeEnough(room.size)) return false;

        return true;
    }

    /**
     * Tries three tiers in order and returns the first non-empty one. First come undecorated rooms
     * of valid stairs size, then any room of valid size, then any room larger than 4 by 4. The
     * last tier may be empty.
     */
    private ArrayList<MapRoom> getPossibleStairsRooms(ArrayList<MapRoom> rooms) {
        ArrayList<MapRoom> validRooms = rooms.stream()
                .filter(x -> x.decoratorKey == null)
                .filter(x -> validStairsSize(x))
                .collect(Collectors.toCollection(ArrayList::new));

        if (!validRooms.isEmpty()) {
            return validRooms;
        }

        validRooms = rooms.stream()
                .filter(x -> validStairsSize(x))
                .collect(Collectors.toCollection(ArrayList::new));

        if (!validRooms.isEmpty()) {
            return validRooms;
        }

        validRooms = rooms.stream()
                .filter(x -> x.size.width > 4)
                .filter(x -> x.size.height > 4)
                .collect(Collectors.toCollection(ArrayList::new));

        return validRooms;
    }

    private MapRoom selectStairsRooms(ArrayList<MapRoom> rooms) {
        ArrayList<MapRoom> validRooms = getPossibleStairsRooms(rooms);

        if (validRooms.isEmpty()) {
            return null;
        } else if (validRooms.size() == 1) {
            return validRooms.get(0);
        }

        // The list has at least two rooms here, so the orElse default is never used, and the <=
        // filter keeps only rooms that tie for the minimum. For example, priorities 9, 3 and 3
        // leave a random choice between the two rooms with priority 3.
        int lowestPriority = validRooms.stream().mapToInt(room -> room.priority).min().orElse(6);

        ArrayList<MapRoom> lowestPriorityRooms = validRooms.stream()
                .filter(x -> x.priority <= lowestPriority)
                .collect(Collectors.toCollection(ArrayList::new));

        return Utils.randomItem(lowestPriorityRooms);
    }

    /**
     * Up stairs are chosen first and raised to priority 10. The down-stairs pick then takes that
     * room again only if it ties for the lowest priority or is the only candidate.
     */
    private void addStairs(ArrayList<MapRoom> grandHallwayRooms, ArrayList<MapRoom> rooms, boolean addUpStairs, boolean addDownStairs) {
        MapRoom selected;

        if (addUpStairs) {
            selected = selectStairsRooms(rooms);
            if (selected == null) {
                Logger.warning("Warning - failed to place upstairs.");
            } else {
                selected.setDecorator(new StairsUp_Room());
                selected.priority = 10;
            }
        }

        if (addDownStairs && this.addDownStairs) {
            selected = selectStairsRooms(rooms);
            if (selected == null) {
                Logger.warning("Warning - failed to place downstairs.");
                // The return only skips the down-stairs decorator, since nothing follows in the
                // method.
                return;
            }

            selected.setDecorator(new StairsDown_Room());
            selected.priority = 10;
        }
    }

    /**
     * The grower settings are fixed apart from the two percentages and maxRooms. Locked rooms are
     * wrapped as GrowerMapRoom so the grower works around them. The seeds are copied into a new
     * list, so appending to it leaves the grower untouched.
     */
    private ArrayList<MapRoom> growRooms(MapArea area, ArrayList<MapRoom> lockedRooms, ArrayList<MapRoom> grandHallwayRooms) {
        RoomGrower roomGrower = new RoomGrower();
        roomGrower.setGrowStrength(4);
        roomGrower.setInnerRoomGrowBonus(1);
        roomGrower.setGrowStrengthVariation(1.0, 0, 6);
        roomGrower.setSmallRoomPercentage(smallRoomPercentage);
        roomGrower.setLargeRoomPercentage(largeRoomPercentage);
        roomGrower.setMaxRooms(maxRooms);
        roomGrower.lockedRooms = lockedRooms.stream().map(x -> new GrowerMapRoom(x)).collect(Collectors.toList());
        roomGrower.execute(area, grandHallwayRooms);
        return new ArrayList<>(roomGrower.seeds);
    }

    private ArrayList<MapRoom> createGrandHallways(MapArea area) {
        // The grand hallways are confined to a width by height sub-area centred in the play area.
        MapArea boundedHallwayArea = area.getCenterArea(width, height);

        // Create grand hallways
        HallwayPlacer hallwayPlacer = new HallwayPlacer();
        hallwayPlacer.setGridSize(hallwayGridSize);
        HallwayPlacerResult results = hallwayPlacer.pickBest(boundedHallwayArea, 6);
        // Junctions are appended to the result's own hallways list, and every entry is flagged as
        // a grand hallway.
        ArrayList<MapRoom> grandHallwayRooms = results.hallways;
        grandHallwayRooms.addAll(results.junctions);
        for (MapRoom hallwayRoom : grandHallwayRooms) {
            hallwayRoom.isGrandHallway = true;
        }

        return grandHallwayRooms;
    }

    /**
     * Changes both the map's floor styles and the caller's doors list in place.
     */
    private void cleanDoors(MapGenContext map, ArrayList<MapRoom> hallways, ArrayList<MapPosition> doors) {
        // Set hallway floorstyle
        for (MapRoom hallway : hallways) {
            map.setFloorStyle(hallway.mapArea(), FloorStyle.MapGen_Hallway);
        }

        // Skip doors between grand hallways and sibling hallways
        ArrayList<MapPosition> toRemove = new ArrayList<>();
        for (MapPosition door : doors) {
            if (map.floorStyle[door.x][door.y] == FloorStyle.MapGen_Hallway.value) {
                toRemove.add(door);
            }
        }
        doors.removeAll(toRemove);
    }

    private void determineConnections(ArrayList<MapRoom> rooms, ArrayList<MapRoom> grandHallwayRooms) {
        // Determine room connections
        ArrayList<MapRoom> allRooms = new ArrayList<>();
        allRooms.addAll(rooms);
        allRooms.addAll(grandHallwayRooms);
        // This builder is used only for connection finding. generate builds a separate one to
        // carve the hallways.
        RoomConnectionFinderUtil.connect(allRooms, new StandardRoomConnectorBuilder(hallwaySize), connectivity);
    }
}
