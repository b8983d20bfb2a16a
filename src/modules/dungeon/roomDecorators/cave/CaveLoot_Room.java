/*
 * Decorates a first-tier cave loot room: after the walkway, placeChest always runs, then
 * independent rolls may add an edge table (.5), one padded barrel that may come back broken (.7)
 * and a cluster of Utils.randInt(2, 3) barrels (.6). The chest goes in before any optional
 * clutter, so it gets first claim on free tiles.
 */
package modules.dungeon.roomDecorators.cave;

import dot.Logger;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.roompattern.RoomPatterns;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen4.PlacementRequest2;
import dot.mapgen4.PlacementRequestResult;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;

// first tier loot. Reserve tiles

public class CaveLoot_Room extends RoomDecorator {

	private static final long serialVersionUID = 287554546318667730L;

	public CaveLoot_Room() {
		super("cave_loot");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		MapArea roomArea = room.mapArea();

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, roomArea);

		placeChest(map, room);

		if (Utils.roll(.5)) {
			RoomPatterns.PlaceEdgeTable._apply(map, room);
		}
		
		if (Utils.roll(.7)) {
			PlacementRequest2.placeFeature(MapUtil.getPossiblyBrokenBarrel("barrel"))
					.withAreaRestriction(roomArea)
					.withPadding(1)
					.applyTo(map)
					.reserveSpace(map.tileReservation);
		}
		
		if (Utils.roll(.6)) {
			// Each cluster barrel uses zero padding with preferred adjacency 1; a barrel that
			// fails to place is not retried or logged.
			int barrels = Utils.randInt(2, 3);

			for (int x = 0; x < barrels; ++x) {
				PlacementRequest2.placeFeature("barrel", "barrel")
						.withAreaRestriction(roomArea)
						.withPadding(0)
						.withPreferredAdjacency(1)
						.applyTo(map)
						.reserveSpace(map.tileReservation, 1);
			}
		}
	}

	/**
	 * Tries the tier-one chest three times with looser rules each time: padding 1, then south
	 * padding 1, then preferred adjacency with reserveSpace(…, 1). It returns at the first
	 * isSuccess and warns only when all three fail.
	 */
	private void placeChest(MapGenContext map, MapRoom room) {
		MapArea roomArea = room.mapArea();

		PlacementRequestResult result = PlacementRequest2.placeFeature("chest_1_north", "chest_t1")
				.withAreaRestriction(roomArea)
				.withPadding(1)
				.applyTo(map)
				.reserveSpace(map.tileReservation);

		if (result.isSuccess) {
			return;
		}

		result = PlacementRequest2.placeFeature("chest_1_north", "chest_t1")
				.withAreaRestriction(roomArea)
				.withSouthPadding(1)
				.applyTo(map)
				.reserveSpace(map.tileReservation);

		if (result.isSuccess) {
			return;
		}

		result = PlacementRequest2.placeFeature("chest_1_north", "chest_t1")
				.withAreaRestriction(roomArea)
				.withPreferredAdjacency(1)
				.applyTo(map)
				.reserveSpace(map.tileReservation, 1);

		if (result.isSuccess) {
			return;
		}

		Logger.warning("Failed to place the chest.");
	}

}
