/*
 * Static helpers shared by location placements. applyMapToZone shifts a relative MapGenContext
 * into zone coordinates, tags its features, monsters and entities with the event reference, merges
 * its tile data into the zone, and then recomputes junctions, walls and floor subtiles.
 * removeLocation reverses this by dropping entities with the matching reference and resetting tile
 * flags over the recorded area. getValidBuildingSpace picks free rectangles, determineFortEntry
 * picks an edge room and an entry door, createBridge carves an open line of tiles, and
 * getFurthestUnassignedSingleConnectRoom ranks dead-end rooms by path length.
 */
package modules.dungeon.locationPlacement;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.MapZone;
import dot.data.overworld.LocationPlacementReference;
import dot.data.overworld.OverworldLocation;
import dot.engine.component.Entity;
import dot.engine.component.EventReferenceComponent;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedDoor;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.maps.MapGenerator2;
import dot.mapgen3.ReserveTileType;
import dot.render.floors.FloorTextureBank;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;
import dot.tilemap.TileMapService;

import dalrovel.Utils;
import dalrovel.map.Direction;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MapLocationUtil {

    /**
     * Walks from the start position in the given direction while the tile is in bounds and
     * blocked, opening each tile with the default floor. It stops at the first open tile or at the
     * map edge. The caller's MapPosition is moved in place and ends on the tile where the walk
     * stopped.
     */
    public static void createBridge(TileMap map, MapPosition entryDoorPosition, Direction direction) {
        var defaultFloor = FloorTextureBank.instance.get(map.defaultFloorKey);
        while (map.isInBounds(entryDoorPosition.x, entryDoorPosition.y) && map.isBlocked[entryDoorPosition.x][entryDoorPosition.y]) {
            int x = entryDoorPosition.x;
            int y = entryDoorPosition.y;
            map.wallDisplayType[x][y] = 0;
            map.wallTop[x][y] = 0;
            // no trap
            map.isTrap[x][y] = false;
            map.isBlocked[x][y] = false;
            map.blocksVision[x][y] = false;
            map.tileReservation[x][y] = ReserveTileType.None;
            // floor
            map.floorStyle[x][y] = defaultFloor.id;
            map.floorSubStyle[x][y] = 27;
            entryDoorPosition.move(direction);
        }
    }

    /**
     * Keeps undecorated rooms with exactly one connection and writes each one's path size to the
     * entrance into flag, using 10 when there is no path. It then sorts by flag in descending
     * order and returns the first room, or null if none qualify. Paths of 3 and 5 return the room
     * at 5, but an unreachable room with flag 10 beats both. Ties keep list order because the sort
     * is stable.
     */
    public static MapRoom getFurthestUnassignedSingleConnectRoom(MapRoom entranceRoom, ArrayList<MapRoom> rooms) {
        // find undecorated room furthest away from the entrance room with only one connecting room
        List<MapRoom> possibleRooms = rooms.stream().filter(x -> x.connectedRooms.size() == 1).filter(x -> x.getDecorator() == null).collect(Collectors.toList());
        for (var room : possibleRooms) {
            var path = MapUtil.shortestPath(room, entranceRoom);
            if (path == null) {
                room.flag = 10;
                continue;
            }
            room.flag = path.size();
        }
        List<MapRoom> farRooms = possibleRooms.stream().sorted((x, y) -> Integer.compare(y.flag, x.flag)).collect(Collectors.toList());
        if (farRooms.isEmpty()) {
            return null;
        } else {
            return farRooms.get(0);
        }
    }

    /**
     * Picks a random area of the given size whose centre isn't lake floor. The area must not
     * intersect the zone's reserved building space or any placement not queued for removal.
     * Returns null after too many rejected picks.
     */
    public static MapArea getValidBuildingSpace(MapZone zone, OverworldLocation location, MapSize mapSize) {
        // get locations which needs to avoid each other
        var reservedSpace = new ArrayList<MapArea>();
        // add placements that can be replaced
        if (location.removeablePlacements != null) {
            // Only placements that have a result contribute their area.
            List<MapArea> spaces = location.removeablePlacements.stream().filter(x -> !x.queueRemove).filter(x -> x.result != null).map(x -> x.result.area).collect(Collectors.toList());
            reservedSpace.addAll(spaces);
        }
        // reserved building space based on map generation
        if (zone.reserveBuildingSpace != null) {
            reservedSpace.add(zone.reserveBuildingSpace);
        }
        int minX = 0;
        // The bounds let the whole rectangle fit; a 100-wide map with a 30-wide area draws x
        // between 0 and 70.
        int maxX = zone.map.width - mapSize.width;
        int minY = 0;
        int maxY = zone.map.height - mapSize.height;
        int attempts = 0;
        int selectedX;
        int selectedY;
        MapArea selectedArea = null;
        int maxAttempts = 500;
        while (true) {
            selectedX = Utils.randInt(minX, maxX);
            selectedY = Utils.randInt(minY, maxY);
            selectedArea = new MapArea(selectedX, selectedY, mapSize.width, mapSize.height);
            // Only the centre tile is tested for lake floor, so other tiles of the area may still
            // be water.
            var center = selectedArea.getCenter();
            // A lake rejection retries and counts toward the attempt limit.
            if (zone.map.floorStyle[center.x][center.y] == FloorStyle.Lake.value) {
                // bad location, center is in a lake
                if (++attempts > maxAttempts) {
                    return null;
                }
                continue;
            }

            boolean isValid = true;
            for (var space : reservedSpace) {
                if (space.intersects(selectedArea)) {
                    isValid = false;
                    break;
                }
            }
            if (isValid) {
                return selectedArea;
            }
            // attempts reaches 501 on the 501st rejected pick, so that many rejections end the
            // search.
            if (++attempts > maxAttempts) {
                return null;
            }
        }
    }


    /**
     * Bundles the entry direction, the edge room chosen for it and the door position placed on
     * that room.
     */
    public static class SelectedEntry {
        public MapPosition doorPosition;
        public Direction direction;
        public MapRoom room;
    }

    /**
     * A direction is a candidate only when the zone centre lies more than 5 tiles that way. With
     * the zone centre at (100,100) and the allocated centre at (60,100), only East qualifies,
     * since the y difference is 0. An area within 5 tiles of the centre on both axes has no
     * candidates and throws. The rooms list must not be empty because of get(0). Comparisons use
     * >= and <=, so among tied rooms the last one in the list wins.
     */
    public static MapLocationUtil.SelectedEntry determineFortEntry(MapZone zone, ArrayList<MapRoom> rooms, MapArea allocatedZone) {
        // pick direction of door based on allocated location relative to the zone center
        var center = zone.map.getArea().getCenter();
        var allocatedCenter = allocatedZone.getCenter();
        var validDirections = new ArrayList<Direction>();
        var mapVector = new MapLocationUtil.SelectedEntry();
        if ((center.x - allocatedCenter.x) > 5) {
            validDirections.add(Direction.East);
        }
        if ((allocatedCenter.x - center.x) > 5) {
            validDirections.add(Direction.West);
        }
        if ((center.y - allocatedCenter.y) > 5) {
            // South is chosen when the zone centre has a larger y than the allocated centre.
            validDirections.add(Direction.South);
        }
        if ((allocatedCenter.y - center.y) > 5) {
            validDirections.add(Direction.North);
        }
        var direction = Utils.randomItem(validDirections);
        if (direction == null) {
            throw new RuntimeException("Failed to generate fort, unable to determine entry direction");
        }
        mapVector.direction = direction;
        if (direction == Direction.East) {
            var bestRoom = rooms.get(0);
            for (var room : rooms) {
                if (room.x2() >= bestRoom.x2()) {
                    bestRoom = room;
                }
            }
            mapVector.room = bestRoom;
            mapVector.doorPosition = MapUtil.placeRoomDoorEast(bestRoom, 2);
            return mapVector;
        } else if (direction == Direction.West) {
            var bestRoom = rooms.get(0);
            for (var room : rooms) {
                if (room.x1() <= bestRoom.x1()) {
                    bestRoom = room;
                }
            }
            mapVector.room = bestRoom;
            mapVector.doorPosition = MapUtil.placeRoomDoorWest(bestRoom, 2);
            return mapVector;
        } else if (direction == Direction.South) {
            var bestRoom = rooms.get(0);
            for (var room : rooms) {
                if (room.y2() >= bestRoom.y2()) {
                    bestRoom = room;
                }
            }
            mapVector.room = bestRoom;
            mapVector.doorPosition = MapUtil.placeRoomDoorSouth(bestRoom, 2);
            return mapVector;
        } else if (direction == Direction.North) {
            var bestRoom = rooms.get(0);
            for (var room : rooms) {
                if (room.y1() <= bestRoom.y1()) {
                    bestRoom = room;
                }
            }
            mapVector.room = bestRoom;
            mapVector.doorPosition = MapUtil.placeRoomDoorNorth(bestRoom, 2);
            return mapVector;
        } else {
            throw new RuntimeException("Failed to generate fort, invalid entry direction");
        }
    }


    /**
     * @param resetFloor resets floor styles
     */
    public static void removeLocation(GameContextService service, OverworldLocation location, LocationPlacementReference reference, MapZone zone, boolean resetFloor) {
        // Returns early without a result. Matching entities are collected first and removed
        // afterwards, so zone.entities is not modified while it is being iterated. Entities
        // without an event reference component are never removed.
        var result = reference.result;
        if (result == null) {
            return;
        }
        var entityReference = result.entityReference;

        // ================ remove entities and entity related data ================
        ArrayList<Entity> toRemove = new ArrayList<>();
        for (var entity : zone.entities) {
            var eventReferenceComponent = entity.eventReferenceComponent;
            if (eventReferenceComponent == null) {
                continue;
            }
            if (eventReferenceComponent.eventReference.equals(entityReference)) {
                toRemove.add(entity);
            }
        }
        zone.entities.removeAll(toRemove);
        // ================ clear map ================
        MapArea buildingSpace = result.area;
        // a placement result may have no area
        if (buildingSpace == null) {
            return;
        }
        TileMap map = zone.map;
        var defaultFloor = FloorTextureBank.instance.get(map.defaultFloorKey);
        // Every tile in the recorded area loses its wall display, wall top, trap, blocking, vision
        // and reservation flags. The floor is reset only when resetFloor is set.
        for (int x = buildingSpace.x1(); x < buildingSpace.x2(); ++x) {
            for (int y = buildingSpace.y1(); y < buildingSpace.y2(); ++y) {
                map.wallDisplayType[x][y] = 0;
                map.wallTop[x][y] = 0;
                // no trap
                map.isTrap[x][y] = false;
                map.isBlocked[x][y] = false;
                map.blocksVision[x][y] = false;
                map.tileReservation[x][y] = ReserveTileType.None;
                // floor
                if (resetFloor) {
                    map.floorStyle[x][y] = defaultFloor.id;
                    map.floorSubStyle[x][y] = 27;
                }
                // account for water blocking
                if (map.floorStyle[x][y] == FloorStyle.WATER.value) {
                    map.isBlocked[x][y] = true;
                }
            }
        }
    }

    /**
     * Applies the map created on the relativeMap context onto the given zone
     * at the location of the allocatedArea's x and y location.
     */
    public static void applyMapToZone(GameContextService service, MapGenContext relativeMap, MapZone zone, MapArea allocatedArea, String eventReference) {
        // update relative rooms and doors to fit new allocated area
        ArrayList<MapRoom> rooms = relativeMap.rooms;
        ArrayList<MapRoom> hallways = relativeMap.hallways;
        ArrayList<PlacedDoor> doors = relativeMap.doors;
        // Positions are shifted in place on the context's own objects, so calling this twice would
        // shift them twice. With an allocated position of (40,25), a room at (10,12) moves to
        // (50,37).
        for (var room : rooms) {
            room.position.x += allocatedArea.position.x;
            room.position.y += allocatedArea.position.y;
        }
        for (var hallway : hallways) {
            hallway.position.x += allocatedArea.position.x;
            hallway.position.y += allocatedArea.position.y;
        }
        for (var door : doors) {
            door.position.x += allocatedArea.position.x;
            door.position.y += allocatedArea.position.y;
        }
        for (var item : relativeMap.placedFeatures) {
            item.position.x += allocatedArea.position.x;
            item.position.y += allocatedArea.position.y;
            item.eventReference = eventReference;
        }
        for (var item : relativeMap.placedMonsters) {
            item.position.x += allocatedArea.position.x;
            item.position.y += allocatedArea.position.y;
            item.eventReference = eventReference;
            if (item.wanderArea != null) {
                item.wanderArea.position.x += allocatedArea.position.x;
                item.wanderArea.position.y += allocatedArea.position.y;
            }
        }
        for (var item : relativeMap.placedEntities) {
            item.position.x += allocatedArea.position.x;
            item.position.y += allocatedArea.position.y;
            // Each placed entity gets a new reference component, so removeLocation can match it
            // later.
            item.entity.eventReferenceComponent = new EventReferenceComponent(eventReference);
        }
        // ================ remove conflicting data ================
        // these can only be added properly if there is no other data conflicting
        List<MapRoom> inDoorRooms = rooms.stream().filter(x -> !x.isOutside).collect(Collectors.toList());
        MapArea boundingArea = null;
        if (inDoorRooms.size() > 0) {
            boundingArea = MapUtil.getBoundingBox(rooms).expand(1);
            MapUtil.removeOverlappingFeatures(zone, boundingArea, 4);
        } else {
            boundingArea = allocatedArea;
        }
        // ================ update zone maps ================
        // copy over only indoor rooms and halls into map
        var offSet = allocatedArea.position;
        TileMap map = zone.map;
        var allRooms = new ArrayList<MapRoom>();
        allRooms.addAll(relativeMap.rooms);
        allRooms.addAll(relativeMap.hallways);
        // Room bounds are already in zone coordinates at this point, so the relative index is the
        // zone index minus the offset. The copy also writes false values, so anything inside
        // indoor rooms and hallways is replaced by the context's state.
        for (var room : allRooms) {
            if (room.isOutside) {
                continue;
            }
            var x2 = room.x2();
            for (int x = (int) room.x1(); x < x2; ++x) {
                var xRelative = x - offSet.x;
                var y2 = room.y2();
                for (int y = (int) room.y1(); y < y2; ++y) {
                    var yRelative = y - offSet.y;
                    map.isBlocked[x][y] = relativeMap.isBlocked[xRelative][yRelative];
                    map.blocksVision[x][y] = relativeMap.blocksVision[xRelative][yRelative];
                    map.tileReservation[x][y] = relativeMap.tileReservation[xRelative][yRelative];
                }
            }
        }


        // set map data
        byte waterId = FloorTextureBank.instance.get("lake").id;
        byte defaultId = FloorTextureBank.instance.get(map.defaultFloorKey).id;
        // The merge writes only set values: a non-zero floor style, a non-zero sub-style, a
        // non-zero wall style, true flags and a reservation other than None. Unset tiles keep the
        // zone's data. A new floor style resets the sub-style to 0 unless the context supplies
        // one; a grass tile with sub-style 29 ends up as grass with 29.
        for (int y = 0; y < relativeMap.height; ++y) {
            for (int x = 0; x < relativeMap.width; ++x) {
                var xReal = offSet.x + x;
                var yReal = offSet.y + y;
                if (relativeMap.floorStyle[x][y] > 0) {
                    map.floorStyle[xReal][yReal] = relativeMap.floorStyle[x][y];
                    map.floorSubStyle[xReal][yReal] = 0;
                }

                if (relativeMap.floorSubStyle[x][y] > 0) {
                    map.floorSubStyle[xReal][yReal] = (short) relativeMap.floorSubStyle[x][y];
                }

                if (relativeMap.wallStyle[x][y] > 0) {
                    map.wallStyle[xReal][yReal] = relativeMap.wallStyle[x][y];
                }

                if (relativeMap.isBlocked[x][y]) {
                    map.isBlocked[xReal][yReal] = relativeMap.isBlocked[x][y];
                }
                if (relativeMap.blocksVision[x][y]) {
                    map.blocksVision[xReal][yReal] = relativeMap.blocksVision[x][y];
                }
                if (relativeMap.tileReservation[x][y] != ReserveTileType.None) {
                    map.tileReservation[xReal][yReal] = relativeMap.tileReservation[x][y];
                }

                // tiles reserved as walls become blocking walls
                if (relativeMap.tileReservation[x][y] == ReserveTileType.Wall) {
                    map.wallDisplayType[xReal][yReal] = 1;
                    map.isBlocked[xReal][yReal] = true;
                }
            }

        }

        // have map generator place items
        EntityCreationService entityCreationService = service.entityCreationService;
        MapGenerator2 mapGenerator2 = new MapGenerator2(service);
        // Door entities come from the context's door list, which the keepers village empties
        // beforehand. Features, monsters, shops and entities follow with their already shifted
        // positions.
        mapGenerator2.placeDoors(zone, relativeMap.doors, relativeMap.isExplored, eventReference);
        entityCreationService.addFeatures2(zone, relativeMap.placedFeatures);
        entityCreationService.addMonsters(zone, relativeMap.placedMonsters);
        entityCreationService.addShops(zone, relativeMap.placedShops);
        entityCreationService.addEntities(zone, relativeMap.placedEntities);

        // because room tiles were placed their walls aren't resolved
        // so resolve walls for area of building
        TileMapService tileMapService = service.tileMapService;
        // These run after every tile write so that walls, junctions and floor subtiles are derived
        // from the merged data within boundingArea.
        tileMapService.calculateJunctions(zone.map, boundingArea);
        tileMapService.calculateWalls(zone.map, boundingArea);
        tileMapService.calculateFloorSubtile(zone.map, boundingArea);
        tileMapService.randomizeOpenFloorTiles(zone.map, boundingArea);
    }
}
