package dot.mapgen3.tools.layouts;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.connection.RoomConnectionFinderUtil;
import dot.mapgen3.connection.build.StandardRoomConnectorBuilder;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

/**
 * Builds a clump of 16 walled rooms near the map centre, clears a walkway around them, then places
 * the given outside rooms around the clump and connects them.
 */
public class InnerClumpWithOuterHallwayBuilder {

	public ArrayList<MapRoom> innerRooms;

	public ArrayList<MapRoom> innerRoomsWalls;
	public ArrayList<MapRoom> outerWalkwayRooms;

	public TileMap map;

	private int doorsToDrill = 3;
	private int doorSize = 2;

	public void execute(ArrayList<MapRoom> outSideRooms) {
		// Start putting down the basic building.
		// Map size and setup
		map = new TileMap(500, 500);
		
		// Generate a basic first pass
		innerRooms = new ArrayList<>();
		innerRoomsWalls = new ArrayList<>();
		outerWalkwayRooms = new ArrayList<>();
		
		// Init clears the list first, so every run starts with exactly 16 rooms.
		MapUtil.placeAndSpread(() -> {
			// init
			innerRooms.clear();
			for (int x = 0; x < 16; x++) {
				// Positions fall in 210..220 and each side in 6..11, since (int)(6 * random) gives
				// 0..5.
				MapRoom room = new MapRoom(
					210 + 10 * Math.random(),
					210 + 10 * Math.random(),
					6 + (int)(6 * Math.random()),
					6 + (int)(6 * Math.random())); 
				room.spreadBuffer = 0;
				innerRooms.add(room);
			}
		},
		// spread
		() -> {
			MapUtil.spreadRooms(innerRooms);
		});
		MapArea bounding = MapUtil.getBoundingBox(innerRooms);
		// Now squish it to the middle
		MapUtil.pullRooms(bounding, bounding.getCenter(), innerRooms);
		
		
		// The whole map starts as blocked wall; every later step carves into it.
		map.setBlocked(0, 0, map.width, map.height);
		map.setWall(0, 0, map.width, map.height);

		
		// Expand the placed rooms and keep a wall outline for each.
		ArrayList<MapRoom> placedRooms = new ArrayList<>(innerRooms);
		innerRooms.clear();
		for (MapRoom room : placedRooms) {
			// Each room grows by 4, and its wall outline sits one tile beyond that.
			MapRoom innerRoom = room.expand(4);
			innerRooms.add(innerRoom);
			innerRoomsWalls.add(innerRoom.expand(1));
		}
		// Set the inner rooms, clear
		MapUtil.clearRooms(map, innerRooms);
		// Create and clear a wrap-around track
		ArrayList<MapRoom> innerRoomsCopy = new ArrayList<>(innerRooms);
		for (MapRoom room : innerRoomsCopy) {
			outerWalkwayRooms.add(room.expand(10));
		}
		
		// The walkway covers the inner rooms, so the walls and the second room clear must come
		// after this.
		MapUtil.clearRooms(map, outerWalkwayRooms);

		// set the interior wall around innerRooms
		MapUtil.setSurroundWalls(map, innerRoomsWalls);
		
		// clear the rooms
		MapUtil.clearRooms(map, innerRooms);

		for (int x=0; x <doorsToDrill; x++) {
			MapRoom selected = Utils.randomItem(innerRooms);
			MapPosition center = new MapPosition(selected.getCenter());
		}
		
		// place the rooms
		MapArea insideArea = MapUtil.getBoundingBox(innerRooms);
		// Outside rooms are placed against the bounding box of the expanded inner rooms, with the
		// walkway passed in as well.
		MapUtil.placeAndSpreadRooms(insideArea, outSideRooms, outerWalkwayRooms);

		// clear the rooms
		MapUtil.clearRooms(map, outSideRooms);
		
		// Connect the outside rooms to the walkway.
		ArrayList<MapRoom> connectionRooms = new ArrayList<>();
		connectionRooms.addAll(outSideRooms);
		connectionRooms.addAll(outerWalkwayRooms);
		// Both lists together let connections run from outside rooms to the walkway.
		RoomConnectionFinderUtil.connect(connectionRooms, new StandardRoomConnectorBuilder(4), 1.0);
		
		// Connect the outside rooms
		StandardRoomConnectorBuilder connectionBuilder = new StandardRoomConnectorBuilder(4);
		connectionBuilder.connectRooms(outSideRooms);
		
		
		ArrayList<MapPosition> doors = connectionBuilder.doors;
		ArrayList<MapRoom> hallways = connectionBuilder.hallways;
		
		
		// clear the rooms
		MapUtil.clearRooms(map, hallways);

		// clear the doors
		MapUtil.clearDoors(map, doors);
		MapUtil.clearDoors(map, connectionBuilder.emptyDoors);
	}

}
