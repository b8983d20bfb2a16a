/*
 * Places a lootable silver chest through a chain of ever looser attempts and returns at the first
 * one that succeeds. The attempts go from one-tile padding all round, to one tile only to the
 * south, to a PlacementRequest2 confined to the room area with preferred adjacency. A warning is
 * logged only when all three fail, and the room then has no chest.
 */
package modules.dungeon.roomDecorators.cave;

import dot.Logger;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen4.PlacementRequest2;
import dot.mapgen4.PlacementRequestResult;

import dalrovel.Params;
import dalrovel.map.MapArea;

public class CaveLootSilver_Room extends RoomDecorator {


	private static final long serialVersionUID = -6939494749193576261L;

	public CaveLootSilver_Room() {
		super("cave_loot_silver");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		MapArea roomArea = room.mapArea();

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, roomArea);

		boolean isSuccess = PlacementRequest.placeLootableFeature("chest_silver", "chest_silver")
				.withPadding(1)
				.applyTo(map.tileReservation, room);

		if (isSuccess) {
			return;
		}

		isSuccess = PlacementRequest.placeLootableFeature("chest_silver", "chest_silver")
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);
		
		if (isSuccess) {
			return;
		}
		
		// Unlike the first two, this attempt reports through a PlacementRequestResult and reserves
		// its tiles explicitly with reserveSpace.
		PlacementRequestResult result = PlacementRequest2.placeFeature("chest_silver", "chest_silver")
				.withAreaRestriction(roomArea)
				.withPreferredAdjacency(1)
				.applyTo(map)
				.reserveSpace(map.tileReservation, 1);

		if (result.isSuccess) {
			return;
		}

		Logger.warning("Failed to place the silver chest.");
	}

}
