/*
 * Builds a village in a 90×90 area placed at a random spot of the zone. Twelve rooms are sized and
 * spread on a separate context: eight indoor rooms, three outdoor clothes areas and one outdoor
 * centre-tree area. The rooms are then cleared around, floored, given doors, paths and walls,
 * opened at the door tiles, decorated and copied into the zone by MapLocationUtil.applyMapToZone.
 * Every added object carries one random reference, and removeFromMap later uses that reference
 * through MapLocationUtil.removeLocation.
 */
package modules.dungeon.locationPlacement;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.RoomDecoratorBank;
import dot.data.dungeonRoomPlacements.RoomWeight;
import dot.data.overworld.LocationPlacement;
import dot.data.overworld.LocationPlacementReference;
import dot.data.overworld.LocationPlacementResult;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationFactionStructure;
import dot.factions.FactionBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.RoomWeights;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.tools.RoomAssigner;
import dot.mapgen3.ReserveTileType;
import dot.render.floors.FloorTextureBank;
import dot.render.walls.WallTextureBank;
import dot.services.IHasRequirements;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.UUID;

import modules.dungeon.mapEvents.DecorateRoomsMapEvent;
import modules.dungeon.mapEvents.PlaceTownPathsMapEvent;

public class KeepersGuildLocationPlacement extends LocationPlacement implements IHasRequirements {

    public KeepersGuildLocationPlacement() {
        super("the_keepers_village", "The Keepers Village");
    }

    @Override
    public LocationPlacementResult addToMap(GameContextService service, OverworldLocation location, LocationPlacementReference reference, MapZone zone) {
        // The random UUID string becomes the event reference stamped on everything applyMapToZone
        // adds, so removeLocation can later find those entities by comparing references.
        var uuid = UUID.randomUUID();
        var eventReference = uuid.toString();
        int width = 90;
        int height = 90;
        var allocatedArea = new MapArea(0, 0, width, height);
        // The upper bound of width minus 90 keeps the area's left edge far enough in for 90
        // columns; for a 200-wide zone, x is drawn between 0 and 110.
        allocatedArea.position.x = Utils.randInt(0, zone.map.width - allocatedArea.size.width);
        allocatedArea.position.y = Utils.randInt(0, zone.map.height - allocatedArea.size.height);

        // All drawing below happens in this context's coordinates, starting at 0,0, and is only
        // shifted to zone coordinates inside applyMapToZone.
        var relativeMap = new MapGenContext(allocatedArea.size.width, allocatedArea.size.height);
        relativeMap.eventReference = eventReference;
        relativeMap.defaultFloor = FloorTextureBank.instance.get("grass");
        relativeMap.defaultWall = WallTextureBank.instance.get("tree");

        var relativeArea = relativeMap.getArea();
        var rooms = prepareRooms(relativeArea);
        var wallTexture = WallTextureBank.instance.get("tree");
        var floorTexture = FloorTextureBank.instance.get("tree");
        var floorTextureGrass = FloorTextureBank.instance.get("grass");
        var floorTextureWaterId = FloorTextureBank.instance.get("lake").id;
        TileMap map = zone.map;
        for (var room : rooms) {
            // add space around rooms
            var expanded = room.expand(5);
            // The room is grown by 5 tiles on each side and clamped to the context; a room at x1 =
            // 2 expands to -3 and starts at 0. Columns are clamped by width and rows by height.
            for (int _x = Math.max(0, (int) expanded.x1()); _x < Math.min(width, expanded.x2()); ++_x) {
                for (int _y = Math.max(0, (int) expanded.y1()); _y < Math.min(height, expanded.y2()); ++_y) {
                    relativeMap.floorStyle[_x][_y] = floorTextureGrass.id;
                    // Only non-zero sub-styles are copied into the zone later, so this value
                    // overrides the zone's sub-style for the cleared ring.
                    relativeMap.floorSubStyle[_x][_y] = 29;
                    var xReal = allocatedArea.position.x + _x;
                    var yReal = allocatedArea.position.y + _y;
                    // These flags are cleared directly on the zone map at real coordinates,
                    // because applyMapToZone only copies blocking and vision flags that are true
                    // and would leave existing zone obstacles standing.
                    map.blocksVision[xReal][yReal] = false;
                    map.isBlocked[xReal][yReal] = false;
                    map.tileReservation[xReal][yReal] = ReserveTileType.None;
                }
            }

            // Outdoor areas keep the grass floor with no walls. Room bounds are not clamped here;
            // prepareRooms relies on removeOutOfBounds with a one-tile margin to keep them inside
            // the arrays.
            if (!room.isOutside) {
                for (int _x = (int) room.x1(); _x < room.x2(); ++_x) {
                    for (int _y = (int) room.y1(); _y < room.y2(); ++_y) {
                        relativeMap.floorStyle[_x][_y] = floorTexture.id;
                        relativeMap.wallStyle[_x][_y] = wallTexture.id;
                        relativeMap.isIndoors[_x][_y] = true;
                    }
                }
            }
        }

        // create doors
        var doors = MapUtil.createRoomsDoors(rooms);
        // Doors and rooms are registered on the context before the path event runs, because that
        // event executes against this same context.
        relativeMap.addDoors(doors);
        relativeMap.rooms.addAll(rooms);
        // connect rooms
        var placePaths = new PlaceTownPathsMapEvent();
        // All four path thicknesses are 0, diagonals are disabled and paths are one-way.
        var params = new Params();
        params.add("pathThicknessEast", 0);
        params.add("pathThicknessWest", 0);
        params.add("pathThicknessNorth", 0);
        params.add("pathThicknessSouth", 0);
        params.add("allowDiagonals", "false");
        params.add("oneWayPaths", "true");
        placePaths.create(params).execute(service, relativeMap);
        // add walls
        MapUtil.addRoomWalls(relativeMap, rooms, wallTexture.id, floorTexture.id);

        // open up the door tiles and remove all doors again
        for (var door : relativeMap.doors) {
            // Each door tile is forced open: it is unblocked, its wall style is removed, it stops
            // blocking vision and its reservation is cleared, so the buildings get open gaps where
            // the doors were.
            var doorPosition = door.position;
            relativeMap.isBlocked[doorPosition.x][doorPosition.y] = false;
            relativeMap.wallStyle[doorPosition.x][doorPosition.y] = 0;
            relativeMap.blocksVision[doorPosition.x][doorPosition.y] = false;
            relativeMap.tileReservation[doorPosition.x][doorPosition.y] = ReserveTileType.None;
        }

        // With the door list empty, placeDoors in applyMapToZone receives no doors, so no door
        // entities are created for this village.
        relativeMap.doors.clear();
        // Decoration runs before applyMapToZone, which shifts the features it places into zone
        // coordinates and tags them with eventReference.
        decorateRooms(service, eventReference, relativeMap);
        // inject location map into main map
        MapLocationUtil.applyMapToZone(service, relativeMap, zone, allocatedArea, eventReference);
        // The area holds zone coordinates; removeLocation clears exactly this rectangle.
        var result = new LocationPlacementResult();
        result.area = allocatedArea;
        result.entityReference = eventReference;

        return result;
    }

    /**
     * Returns up to twelve rooms, all with spreadBuffer 5: eight indoor rooms of 5–7 by 4–7, three
     * outdoor rooms of 6–10 by 3–5 with the clothes decorator, and one outdoor room of 8–10 by 7–9
     * with the tree decorator. Rooms left outside the checked area are filtered out, so fewer may
     * come back.
     */
    private ArrayList<MapRoom> prepareRooms(MapArea relativeArea) {
        var rooms = new ArrayList<MapRoom>();
        // ================ create rooms ================
        var roomCount = 8;
        for (int x = 0; x < roomCount; ++x) {
            var mapRoom = new MapRoom();
            mapRoom.size = new MapSize(Utils.randInt(5, 7), Utils.randInt(4, 7));
            mapRoom.spreadBuffer = 5;
            mapRoom.isOutside = false;
            rooms.add(mapRoom);
        }

        var clothesArea = RoomDecoratorBank.instance.get("keepers_outside_clothes");
        roomCount = 3;
        for (int x = 0; x < roomCount; ++x) {
            var mapRoom = new MapRoom();
            mapRoom.size = new MapSize(Utils.randInt(6, 10), Utils.randInt(3, 5));
            mapRoom.spreadBuffer = 5;
            mapRoom.isOutside = true;
            mapRoom.setDecorator(clothesArea);

            rooms.add(mapRoom);
        }

        var treeArea = RoomDecoratorBank.instance.get("keepers_center_tree");
        roomCount = 1;
        for (int x = 0; x < roomCount; ++x) {
            var mapRoom = new MapRoom();
            mapRoom.size = new MapSize(Utils.randInt(8, 10), Utils.randInt(7, 9));
            mapRoom.spreadBuffer = 5;
            mapRoom.isOutside = true;
            mapRoom.setDecorator(treeArea);

            rooms.add(mapRoom);
        }


        // place rooms
        var placeArea = relativeArea.getCenterArea(6, 6);
        // Rooms start in the centre area and are spread apart, then pulled back together within
        // the full relative area.
        MapUtil.placeAndSpreadRooms(placeArea, rooms);


        // pull rooms together
        MapUtil.pullRooms(rooms, relativeArea);
        // The one-tile margin keeps surviving rooms off the context border, so the unclamped room
        // loops in addToMap stay inside the arrays.
        MapArea checkArea = relativeArea.shrink(1);
        MapUtil.removeOutOfBounds(checkArea, rooms);
        return rooms;
    }

    /**
     * Removes the location's entities from the zone and clears its area on the map.
     */
    @Override
    public void removeFromMap(GameContextService service, OverworldLocation location, LocationPlacementReference reference, MapZone zone) {
        MapLocationUtil.removeLocation(service, location, reference, zone, true);
    }

    @Override
    public OverworldLocationFactionStructure getInitialInfluence() {
        // The influence is built from the faction's id together with the two given numbers.
        var faction = FactionBank.instance.get("leafborn");
        return new OverworldLocationFactionStructure(faction.id, 3, 4);
    }

    /**
     * The only weight entry asks for the guild house decorator at least once. The assigner
     * receives every context room, including the outdoor rooms that prepareRooms already
     * decorated. DecorateRoomsMapEvent then runs on the context after the assignment.
     */
    private void decorateRooms(GameContextService service, String eventReference, MapGenContext relativeMap) {
        var roomWeightList = new ArrayList<RoomWeight>();
        var rooms = relativeMap.rooms;
        var roomWeight = new RoomWeight();
        roomWeight.weight = 0.1;
        roomWeight.minimumOccurrences = 1;
        roomWeight.decorator = RoomDecoratorBank.instance.get("keepers_guild_house");
        roomWeightList.add(roomWeight);
        var roomWeights = new RoomWeights(roomWeightList);
        var roomAssigner = new RoomAssigner();
        roomAssigner.assignRooms(rooms, roomWeights);
        var decorateRooms = new DecorateRoomsMapEvent();
        decorateRooms.execute(service, relativeMap);

    }

    @Override
    public void checkRequirements() {

    }
}
