/*
 * Places one lootable gleaming chest in a cave room, tagged with the mark_map_location_defeated
 * effect. The first attempt asks for one tile of padding all round and two on the south side.
 */
package modules.dungeon.roomDecorators.cave;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;

public class CaveLootGoldGleaming_Room extends RoomDecorator {

	private static final long serialVersionUID = -6493672823261892850L;

	public CaveLootGoldGleaming_Room() {
		super("cave_loot_gold_gleaming");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		boolean isSuccess = PlacementRequest.placeLootableFeature("chest_2_north", "chest_gleaming")
				.withEffect("mark_map_location_defeated")
				.withPadding(1)
				.withSouthPadding(2)
				.applyTo(map.tileReservation, room);

		// The retry keeps the same feature and effect but drops every padding constraint, so a
		// cramped room can still get its chest.
		if (isSuccess == false) {
			PlacementRequest.placeLootableFeature("chest_2_north", "chest_gleaming")
					.withEffect("mark_map_location_defeated")
					.applyTo(map.tileReservation, room);
		}
	}

}
