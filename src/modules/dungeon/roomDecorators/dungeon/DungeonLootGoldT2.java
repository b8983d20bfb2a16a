/*
 * Places a large tier-two gold chest (chest_2_north holding chest_t2_big loot) inside the room's
 * area. It makes up to three attempts, each looser than the one before. Each attempt reserves its
 * tiles in map.tileReservation, and the method returns at the first success. If all three fail,
 * only a warning is logged.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.Logger;
import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen4.PlacementRequest2;
import dot.mapgen4.PlacementRequestResult;

import dalrovel.Params;
import dalrovel.map.MapArea;

public class DungeonLootGoldT2 extends RoomDecorator {
	private static final long serialVersionUID = 1531630246804298026L;

	public DungeonLootGoldT2() {
		super("dungeon_loot_gold_t2");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		MapArea roomArea = room.mapArea();
		// Null params and a missing key both yield false; in that case the chest carries no
		// defeated-location effect.
		boolean defeatsLocation = params != null && params.getBoolean("defeatsLocation", false);

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, roomArea);

		PlacementRequestResult result = createRequest(roomArea, defeatsLocation)
			.withPadding(1)
			.withSouthPadding(2)
			.applyTo(map)
			.reserveSpace(map.tileReservation);
		if (result.isSuccess)
			return;

		// createRequest returns a fresh request for each attempt, so the one-tile padding from the
		// first attempt does not carry over here; only the single south tile remains.
		result = createRequest(roomArea, defeatsLocation)
			.withSouthPadding(1)
			.applyTo(map)
			.reserveSpace(map.tileReservation);
		if (result.isSuccess)
			return;

		// The last attempt drops padding altogether and asks for adjacency 1 instead, passing 1 to
		// reserveSpace as well.
		result = createRequest(roomArea, defeatsLocation)
			.withPreferredAdjacency(1)
			.applyTo(map)
			.reserveSpace(map.tileReservation, 1);
		if (result.isSuccess)
			return;

		Logger.warning("Failed to place the gold chest.");
	}

	/**
	 * Builds a chest request limited to the room's area. It adds the mark_map_location_defeated
	 * effect only when defeatsLocation is true. The caller adds padding and applies the request.
	 */
	private PlacementRequest2 createRequest(MapArea roomArea, boolean defeatsLocation) {
		PlacementRequest2 request = PlacementRequest2.placeFeature("chest_2_north", "chest_t2_big")
			.withAreaRestriction(roomArea);

		if (defeatsLocation)
			request.withEffect("mark_map_location_defeated");

		return request;
	}
}
