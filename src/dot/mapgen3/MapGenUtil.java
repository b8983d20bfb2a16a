/*
 * Static helpers that read and write the per-tile grids of a MapGenContext (tileReservation,
 * isBlocked, isOccupied and the wall and floor styles) for rooms, areas and door positions.
 * buildDungeonFinalStep chains several of them in a fixed order: resize the map, optionally fill
 * it with wall, connect the rooms, carve out rooms and hallways, filter and clear doors, then
 * register rooms, hallways, doors and room contents on the context. The other helpers test room
 * sides or areas, list open tiles, try feature placement with fallbacks, drill doors and use A* to
 * find an unreachable room. Most loops index the grids directly, so the caller must pass areas
 * that lie inside the map.
 */
package dot.mapgen3;

import dot.mapgen3.connection.build.StandardRoomConnectorBuilder;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tileset.mapselector.JaggedInsetLegacySelector;
import dot.pathfinding.PathFinderAlgorithm;
import dot.pathfinding.updated.TileValidator;
import dot.pathfinding.updated.TileValidators;

import dalrovel.Utils;
import dalrovel.map.Direction;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.pathfinding.AStarPathFinder;
import dalrovel.pathfinding.Path;

import java.util.ArrayList;

public class MapGenUtil {
	
	public static void clearRoom(MapGenContext map, MapRoom room) {
		map.clearWalls((int)room.x1(), (int)room.y1(), room.size.width, room.size.height);
	}
	
	/**
	 * The room's x1 and y1 are cast to int, which drops any fraction, and a width-by-height block
	 * is cleared from there.
	 */
	public static void clearRooms(MapGenContext map, ArrayList<MapRoom> rooms) {
		for(MapRoom room : rooms) {
			map.clearWalls((int)room.x1(), (int)room.y1(), room.size.width, room.size.height);
		}
	}
	
	public static void clearDoors(MapGenContext map, ArrayList<MapPosition> doors) {
		for(MapPosition door : doors) {
			map.clearWalls(door.x,door.y, 1,1);
		}
	}
	
	/**
	 * Contents are copied for every room, with or without a decorator, so calling this twice
	 * appends the same features, monsters and shops twice.
	 */
	public static void decorateRooms(MapGenContext map, ArrayList<MapRoom> rooms) {
		for(MapRoom room : rooms) {
			RoomDecorator decorator = room.getDecorator();
			if(decorator != null) {
				decorator.apply(map, room);
			}
			map.placedFeatures.addAll(room.features);
			map.placedMonsters.addAll(room.monsters);
			map.placedShops.addAll(room.placedShops);
		}
	}
	
	
	/**
	 * Checks the row just below the room, skipping its first and last column, and is true only if
	 * every checked tile is reserved as Wall. For example, x=10 and width 5 checks x=11..13; a
	 * width of 2 or less checks nothing and returns true.
	 */
	public static boolean isSouthClear(MapGenContext map, MapRoom room) {
		int y = (int)room.position.y + room.size.height;
		for(int x = 1; x < room.size.width-1; x++) {
			if(map.tileReservation[(int)room.position.x + x][y] != ReserveTileType.Wall) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Same as the south check, using the row just above the room.
	 */
	public static boolean isNorthClear(MapGenContext map, MapRoom room) {
		int y = (int)room.position.y - 1;
		for(int x = 1; x < room.size.width-1; x++) {
			if(map.tileReservation[(int)room.position.x + x][y] != ReserveTileType.Wall) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Checks the column just right of the room, skipping its top and bottom tile.
	 */
	public static boolean isEastClear(MapGenContext map, MapRoom room) {
		int x = (int)room.position.x + room.size.width;
		for(int y = 1; y < room.size.height-1; y++) {
			if(map.tileReservation[x][(int)room.position.y + y] != ReserveTileType.Wall) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Checks the column just left of the room, skipping its top and bottom tile.
	 */
	public static boolean isWestClear(MapGenContext map, MapRoom room) {
		int x = (int)room.position.x - 1;
		for(int y = 1; y < room.size.height-1; y++) {
			if(map.tileReservation[x][(int)room.position.y + y] != ReserveTileType.Wall) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Areas are half-open: x1 and y1 are included, x2 and y2 are not. Only Wall reservations are
	 * reset to None and other reservations are kept, but isBlocked is cleared on every tile.
	 */
	public static void clearWall(MapGenContext map, MapArea area) {
		for(int x = area.x1(); x < area.x2(); x++) {
			for(int y = area.y1(); y < area.y2(); y++) {
				if(map.tileReservation[x][y] == ReserveTileType.Wall) {
					map.tileReservation[x][y] = ReserveTileType.None;
				}
				map.isBlocked[x][y] = false;
			}
		}
	}
	
	/**
	 * Only sets flags; nothing here clears isOccupied.
	 */
	public static void markAsOccupied(MapGenContext map, MapArea area) {
		for(int x = area.x1(); x < area.x2(); x++) {
			for(int y = area.y1(); y < area.y2(); y++) {
				map.isOccupied[x][y] = true;
			}
		}
	}
	
	/**
	 * The floor texture id is written to both floorStyle and floorSubStyle.
	 */
	public static void markAsWall(MapGenContext map, MapArea area, byte wallTextureId, byte floorTextureId) {
		for(int x = area.x1(); x < area.x2(); x++) {
			for(int y = area.y1(); y < area.y2(); y++) {
				map.tileReservation[x][y] = ReserveTileType.Wall;
				map.isBlocked[x][y] = true;
				map.wallStyle[x][y] = wallTextureId;
				map.floorStyle[x][y] = floorTextureId;
				map.floorSubStyle[x][y] = floorTextureId;
			}
		}
	}
	
	/**
	 * Leaves wall and floor styles as they were.
	 */
	public static void markAsWall(MapGenContext map, MapArea area) {
		for(int x = area.x1(); x < area.x2(); x++) {
			for(int y = area.y1(); y < area.y2(); y++) {
				map.tileReservation[x][y] = ReserveTileType.Wall;
				map.isBlocked[x][y] = true;
			}
		}
	}
	
	/**
	 * A tile fails if it has any reservation or is blocked; an empty area returns true.
	 */
	public static boolean isClear(MapGenContext map, MapArea area) {
		for(int x = area.x1(); x < area.x2(); x++) {
			for(int y = area.y1(); y < area.y2(); y++) {
				if(map.tileReservation[x][y] != ReserveTileType.None) {
					return false;
				}else if(map.isBlocked[x][y]) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Only the reservation is checked, so blocked but unreserved tiles are still listed. Tiles are
	 * added column by column, x outer and y inner.
	 */
	public static ArrayList<MapPosition> getViableSpots(MapGenContext map, MapArea area) {
		ArrayList<MapPosition> viableSpots = new ArrayList<MapPosition>();
		for(int x = area.x1(); x < area.x2(); x++) {
			for(int y = area.y1(); y < area.y2(); y++) {
				if(map.tileReservation[x][y] == ReserveTileType.None) {
					viableSpots.add(new MapPosition(x,y));
				}
			}
		}
		return viableSpots;
	}
	
	/**
	 * The loops skip the outermost row and column so that x±1 and y±1 stay in range, and those
	 * border tiles keep the default false. Any positive reservation counts as reserved, while
	 * isBlocked is checked only on the tile itself, not on its neighbours.
	 */
	public static boolean[][] getValidBeaconTiles(MapGenContext map) {
		boolean[][] validTiles = new boolean[map.width][map.height];
		
		byte wall = 3;
		
		byte[][] tr = map.tileReservation;
		
		// a tile is valid only if it is open and none of its eight neighbours is reserved
		for(int x = 1; x < map.width-1; x++) {
			for(int y = 1; y < map.height-1; y++) {
				validTiles[x][y] = true;
				if(map.isBlocked[x][y] || tr[x][y] > 0) {
					validTiles[x][y] = false;
				}else if(tr[x-1][y-1] > 0 || tr[x][y-1] > 0 || tr[x+1][y-1] > 0) {
					validTiles[x][y] = false;
				}else if(tr[x-1][y] > 0 || tr[x+1][y] > 0) {
					validTiles[x][y] = false;
				}else if(tr[x-1][y+1] > 0 || tr[x][y+1] > 0 || tr[x+1][y+1] > 0) {
					validTiles[x][y] = false;
				}
			}
		}
		
		return validTiles;
	}
	
	/**
	 * Reassigning the loop variable does not change the entries in the list.
	 */
	public static void setSurroundWalls(MapGenContext map, ArrayList<MapRoom> rooms) {
		for(MapRoom room : rooms) {
			room = room.shrink(-1);
			map.setWall((int)room.x1(), (int)room.y1(), room.size.width, room.size.height);
		}
	}
	
	/**
	 * Walks from position in one random cardinal direction and clears each wall tile it meets. It
	 * widens the cut across the direction of travel: doorSize tall when moving east or west,
	 * doorSize wide when moving north or south. It passes over open tiles before the first wall,
	 * stops at the first open tile after a wall run, and returns as soon as it leaves the map. For
	 * example, moving east from (5,5) with walls at x=7 and 8 clears both columns and stops at
	 * x=9.
	 */
	public static void drillDoor(MapGenContext map, MapPosition position, int doorSize, MapArea boundedSpace) {
		MapPosition currentPosition = position.copy();
		
		Direction direction = Direction.GetRandomFourDirection(Utils.rand);
		
		boolean foundWall = false;
		// The body runs once before boundedSpace is checked, so the start tile is examined even if
		// it lies outside that space.
		do {
			if(!map.isInBounds(currentPosition.x,currentPosition.y)) {
				return;
			}
			
			boolean isWall = map.isWall(currentPosition.x,currentPosition.y);
			
			if(!isWall && foundWall) {
				return;
			}
			if(isWall) {
				foundWall = true;
				if(direction == Direction.East || direction == Direction.West) {
					map.clearWalls(currentPosition.x, currentPosition.y, 1, doorSize);
				}else {
					map.clearWalls(currentPosition.x, currentPosition.y, doorSize,1);
				}
			}
			
			currentPosition.move(direction, 1);
		}while(boundedSpace.contains(currentPosition));
	}
	
	public static void insetWalls(MapGenContext map, MapRoom room) {
		insetWalls(map, room.mapArea(), false);
	}
	
	public static void insetWalls(MapGenContext map, MapArea area) {
		insetWalls(map, area, false);
	}
	
	/**
	 * Uses a maximum length of 6 and a swap chance of 0.20.
	 */
	public static void insetWalls(MapGenContext map, MapArea mapArea, boolean wallCheck) {
		insetWalls(map, mapArea, wallCheck, 6 , 0.20);
	}
	
	/**
	 * Builds a selector with these limits, applies it to mapArea, selects tiles against the map
	 * and turns the selection into wall.
	 */
	public static void insetWalls(MapGenContext map, MapArea mapArea, boolean wallCheck, int maxLength, double swapChance) {
		
		new JaggedInsetLegacySelector(maxLength, swapChance, wallCheck)
		.over(mapArea)
		.select(map, mapArea)
		.setAsWall(map);
			
	}
	
	/**
	 * Three attempts at the room centre, each with less padding: one tile on every side, then
	 * south padding only, then none. The last attempt's result is not checked.
	 */
	public static void carefulPlacement(MapGenContext map, MapRoom room, String item) {
		boolean success = PlacementRequest.placeFeature(item)
				.atLocation(PlacementLocation.Center)
				.withPadding(1)
				.applyTo(map.tileReservation, room);
		if(success) {
			return;
		}
		
		success = PlacementRequest.placeFeature(item)
				.atLocation(PlacementLocation.Center)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);
		if(success) {
			return;
		}
		
		//give up
		PlacementRequest.placeFeature(item)
		.atLocation(PlacementLocation.Center)
		.applyTo(map.tileReservation, room);
	}
	
	/**
	 * Tries the north fit with west, east and south padding, then with west and east padding, then
	 * with none. It then tries the centre with three-side padding and with south padding only, and
	 * stops at the first success.
	 */
	public static void carefulPlacementNorthFirst(MapGenContext map, MapRoom room, String item) {
		boolean success = PlacementRequest.placeFeature(item)
				.atLocation(PlacementLocation.NorthFitted)
				.withWestPadding(1)
				.withEastPadding(1)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);
		if(success) {
			return;
		}
		
		success = PlacementRequest.placeFeature(item)
				.atLocation(PlacementLocation.NorthFitted)
				.withWestPadding(1)
				.withEastPadding(1)
				.applyTo(map.tileReservation, room);
		if(success) {
			return;
		}
		
		success = PlacementRequest.placeFeature(item)
				.atLocation(PlacementLocation.NorthFitted)
				.applyTo(map.tileReservation, room);
		if(success) {
			return;
		}
		
		success = PlacementRequest.placeFeature(item)
				.atLocation(PlacementLocation.Center)
				.withWestPadding(1)
				.withEastPadding(1)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);
		if(success) {
			return;
		}
		
		success = PlacementRequest.placeFeature(item)
				.atLocation(PlacementLocation.Center)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);
	}
	
	/**
	 * Passes a null loot table key.
	 */
	public static boolean placeFeatureEdge(MapGenContext map, MapRoom room, String featureKey) {
		return placeFeatureEdge(map, room, featureKey, null);
	}
	
	/**
	 * Each edge request is padded on the side facing into the room; for example, the north edge
	 * gets south padding. The batch receives all four and its applyTo result is returned.
	 */
	public static boolean placeFeatureEdge(MapGenContext map, MapRoom room, String featureKey, String lootTableKey) {
		PlacementRequest north = PlacementRequest.placeFeature(featureKey)
				.withLoot(lootTableKey)
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1);
		
		PlacementRequest east = PlacementRequest.placeFeature(featureKey)
				.withLoot(lootTableKey)
				.atLocation(PlacementLocation.EastEdge)
				.withWestPadding(1);
		
		PlacementRequest south = PlacementRequest.placeFeature(featureKey)
				.withLoot(lootTableKey)
				.atLocation(PlacementLocation.SouthEdge)
				.withNorthPadding(1);
		
		PlacementRequest west = PlacementRequest.placeFeature(featureKey)
				.withLoot(lootTableKey)
				.atLocation(PlacementLocation.WestEdge)
				.withEastPadding(1);
		
		return PlacementBatch.placeRandomFeature()
		.addOption(north)
		.addOption(east)
		.addOption(west)
		.addOption(south)
		.applyTo(map.tileReservation, room);
	}
	
	/**
	 * Outdoor maps are resized with a margin of 0 and indoor maps with 15.
	 */
	public static void buildDungeonFinalStep(MapGenContext map, ArrayList<MapRoom> rooms, boolean openConceptDungeon, boolean noOuterWalls, boolean noDoors) {
		if(map.isOutSide) {
			MapUtil.resizeMap(map, rooms, 0);
		}else {
			MapUtil.resizeMap(map, rooms, 15);
		}
		
		// Filling the whole map with wall first means every tile not carved out below stays wall.
		if(!noOuterWalls) {
			markAsWall(map, map.getArea());
		}
		
		//connect them with doors
		StandardRoomConnectorBuilder roomConnectionService = new StandardRoomConnectorBuilder(4);
		roomConnectionService.connectRooms(rooms);
		
		// Open-concept maps clear rooms grown by 2 tiles and hallways grown by 1, removing the
		// walls between nearby spaces; otherwise only the exact room and hallway rectangles are
		// cleared.
		if(openConceptDungeon) {
			for(MapRoom room : rooms) {
				MapArea larger = room.mapArea().expand(2);
				map.clearWalls(larger.x1(), larger.y1(), larger.size.width, larger.size.height);
			}
			for(MapRoom hallway : roomConnectionService.hallways) {
				MapArea larger = hallway.mapArea().expand(1);
				map.clearWalls(larger.x1(), larger.y1(), larger.size.width, larger.size.height);
			}
		}else {
			clearRooms(map, rooms);
			clearRooms(map, roomConnectionService.hallways);
		}
		ArrayList<MapPosition> doors = roomConnectionService.doors;
		ArrayList<MapRoom> hallways = roomConnectionService.hallways;
		// Only doors kept by selectGoodDoors are cleared and added, while emptyDoors skip this
		// filter and are always added as empty doors.
		doors = MapUtil.selectGoodDoors(map, hallways, doors);
		
		clearDoors(map, doors);
		
		clearDoors(map, roomConnectionService.emptyDoors);
		
		// Unlike decorateRooms, this copies contents only from rooms that have a decorator.
		for(MapRoom room : rooms) {
			RoomDecorator decorator = room.getDecorator();
			if(decorator == null) {
				continue;
			}
			map.placedFeatures.addAll(room.features);
			map.placedMonsters.addAll(room.monsters);
			map.placedShops.addAll(room.placedShops);
		}
		
		map.rooms.addAll(rooms);
		map.hallways.addAll(hallways);
		
		//add doors to map
		if(noDoors) {
			map.addEmptyDoors(doors);
		}else {
			map.addDoors(doors);
		}
		
		map.addEmptyDoors(roomConnectionService.emptyDoors);
	}
	
	/**
	 * Runs A* from each other room's centre to the centre room's centre over tiles accepted by the
	 * Blocked validator. It returns the first room, in list order, whose search yields no path, or
	 * null if every room gets a path.
	 */
	public static MapRoom findDisconnectedRoom(MapGenContext map, ArrayList<MapRoom> rooms, MapRoom centerRoom) {
		TileValidator validator = TileValidators.Blocked(map);
		
		PathFinderAlgorithm algorithm = new PathFinderAlgorithm(validator, new MapSize(1,1), map.width, map.height);
		AStarPathFinder pathFinder = new AStarPathFinder(algorithm, 500, false);
		pathFinder.maxClosedListRatio = 1000;
		
		MapPosition centerPosition = centerRoom.getCenterMapPosition();
		
		
		for(MapRoom room : rooms) {
			if(room == centerRoom) {
				continue;
			}
			MapPosition roomPosition = room.getCenterMapPosition();
			Path result = pathFinder.findPath(null, roomPosition.x, roomPosition.y, centerPosition.x, centerPosition.y);
			if(result == null) {
				return room;
			}
		}
		return null;
	}
	
	/**
	 * Tiles with reservation value 2 keep it and all others become Reserved; every door tile is
	 * unblocked either way.
	 */
	public static void reserveDoors(MapGenContext map, ArrayList<PlacedDoor> doors) {
		for(PlacedDoor door : doors) {
			MapPosition doorPosition = door.position;
			byte type = map.tileReservation[doorPosition.x][doorPosition.y];
			if(type != 2) {
				map.tileReservation[doorPosition.x][doorPosition.y] = ReserveTileType.Reserved;
			}
			map.isBlocked[doorPosition.x][doorPosition.y] = false;
		}
	}
	
	/**
	 * Each entry of floorTiles is {dx, dy, id}, relative to the room's truncated top-left corner,
	 * and only entries whose id equals type are blocked. For example, a room at (10,4) with entry
	 * {2,3,7} and type 7 blocks (12,7). This never unblocks a tile.
	 */
	public static void blockFloorsOfType(MapGenContext map, MapRoom room, int[][] floorTiles, int type) {
		int xRoom = (int)room.x1();
		int yRoom = (int)room.y1();
		for(int[] tile : floorTiles) {
			int _x = xRoom + tile[0];
			int _y = yRoom + tile[1];
			int id = tile[2];
			if(id == type) {
				map.isBlocked[_x][_y] = true;
			}
		}
	}
	
	public static void removeWallsBlockingDoors(MapGenContext map, ArrayList<PlacedDoor> doors) {
	}
}
