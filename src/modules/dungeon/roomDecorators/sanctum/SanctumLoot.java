/*
 * Decorates a fixed-layout treasure room. It works out the room's walkway, reserves the tiles
 * where hallways come in, places a chest with loot and the decor around it, then rings the room
 * with walls and bores the reserved entries open again. Every placement uses fixed coordinates, so
 * the layout only fits a room near the 12 by 13 size that getPreferredSize returns. The steps run
 * in a set order inside _apply, which is the only entry point and calls the two private helpers.
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.EntrywayWallBorer;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.map.MapArea;
import dalrovel.map.MapPositionDirection;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class SanctumLoot extends RoomDecorator {

	private static final long serialVersionUID = 1531630246804298027L;

	public SanctumLoot() {
		super("sanctum_loot");
	}

	@Override
	public MapSize getPreferredSize() {
		// The wall table and every coordinate in addLoot assume this size, so changing it without
		// editing them leaves the frame and decor out of line with the room.
		return new MapSize(12, 13);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		MapArea roomArea = room.mapArea();
		// -- Determine the room's walkway
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, roomArea);
		// The frame's east column and south row lie on the tiles just past the room, where
		// hallways come in: reserve the entries before the walls and drill them open after.
		EntrywayWallBorer entrywayWallBorer = new EntrywayWallBorer();
		ArrayList<MapPositionDirection> entryTiles = entrywayWallBorer.getCriticalEntryTiles(map, roomArea);
		entrywayWallBorer.reserveCriticalEntryTiles(map, entryTiles);

		// The chest draws its contents from the sanctum_chest_boss loot table. It is placed before
		// any decor, so its tiles at (5, 2) are claimed in the tile reservation first.
		PlacementRequest.placeFeature("darkwood_chest_2_north").withLoot("sanctum_chest_boss").atLocation(5, 2).applyTo(map.tileReservation, room);

		addLoot(map, room, params);
		addWalls(map, room, params);
		entrywayWallBorer.drillEntry(map, entryTiles, roomArea);

	}

	private void addWalls(MapGenContext map, MapRoom room, Params params) {
		// Each triple holds two room-relative coordinates, starting at -1, plus the value 15 in
		// every entry. Lines -1, 12 and 13 on the first axis run the full span from -1 to 14. The
		// lines between carry only their ends, thickened by one extra tile near the corners, for
		// example (0, 12), (3, 0) and (11, 12).
		int[][] walls = new int[][] { { -1, -1, 15 }, { -1, 0, 15 }, { -1, 1, 15 }, { -1, 2, 15 }, { -1, 3, 15 }, { -1, 4, 15 }, { -1, 5, 15 }, { -1, 6, 15 },
				{ -1, 7, 15 }, { -1, 8, 15 }, { -1, 9, 15 }, { -1, 10, 15 }, { -1, 11, 15 }, { -1, 12, 15 }, { -1, 13, 15 }, { -1, 14, 15 },

				{ 0, -1, 15 }, { 0, 12, 15 }, { 0, 13, 15 }, { 0, 14, 15 },

				{ 1, -1, 15 }, { 1, 13, 15 }, { 1, 14, 15 },

				{ 2, -1, 15 }, { 2, 13, 15 }, { 2, 14, 15 },

				{ 3, -1, 15 }, { 3, 0, 15 }, { 3, 13, 15 }, { 3, 14, 15 },

				{ 4, -1, 15 }, { 4, 0, 15 }, { 4, 13, 15 }, { 4, 14, 15 },

				{ 5, -1, 15 }, { 5, 0, 15 }, { 5, 13, 15 }, { 5, 14, 15 },

				{ 6, -1, 15 }, { 6, 0, 15 }, { 6, 13, 15 }, { 6, 14, 15 },

				{ 7, -1, 15 }, { 7, 0, 15 }, { 7, 13, 15 }, { 7, 14, 15 },

				{ 8, -1, 15 }, { 8, 0, 15 }, { 8, 13, 15 }, { 8, 14, 15 },

				{ 9, -1, 15 }, { 9, 13, 15 }, { 9, 14, 15 },

				{ 10, -1, 15 }, { 10, 13, 15 }, { 10, 14, 15 },

				{ 11, -1, 15 }, { 11, 12, 15 }, { 11, 13, 15 }, { 11, 14, 15 },

				{ 12, -1, 15 }, { 12, 0, 15 }, { 12, 1, 15 }, { 12, 2, 15 }, { 12, 3, 15 }, { 12, 4, 15 }, { 12, 5, 15 }, { 12, 6, 15 }, { 12, 7, 15 }, { 12, 8, 15 },
				{ 12, 9, 15 }, { 12, 10, 15 }, { 12, 11, 15 }, { 12, 12, 15 }, { 12, 13, 15 }, { 12, 14, 15 },

				{ 13, -1, 15 }, { 13, 0, 15 }, { 13, 1, 15 }, { 13, 2, 15 }, { 13, 3, 15 }, { 13, 4, 15 }, { 13, 5, 15 }, { 13, 6, 15 }, { 13, 7, 15 }, { 13, 8, 15 },
				{ 13, 9, 15 }, { 13, 10, 15 }, { 13, 11, 15 }, { 13, 12, 15 }, { 13, 13, 15 }, { 13, 14, 15 } };

		// The whole table goes down in one call, after addLoot, so the chest and decor already
		// hold their reservations when the walls are laid.
		map.addRoomWallsSafe(room, walls);
	}

	/**
	 * Places decor only and never reads params. The paired pieces mirror about the middle of the
	 * 12-wide room: columns at x 1 and 10 on row 2, and torches at x 2 and 9 on row 10 and at x 1
	 * and 10 on row 8.
	 */
	private void addLoot(MapGenContext map, MapRoom room, Params params) {
		PlacementRequest.placeFeature("cultist_column").atLocation(1, 2).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_column").atLocation(10, 2).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("desertcrypt_bigcarpet").atLocation(4, 1).applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("laboratory_floortorch_tall").atLocation(9, 10).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("laboratory_floortorch_tall").atLocation(2, 10).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("laboratory_floortorch_tall").atLocation(1, 8).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("laboratory_floortorch_tall").atLocation(10, 8).applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("tapestry").atLocation(4, 1).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("tapestry").atLocation(0, 0).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("tapestry").atLocation(9, 0).applyTo(map.tileReservation, room);
	}
}
