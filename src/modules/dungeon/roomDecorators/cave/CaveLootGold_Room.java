/*
 * Places one lootable tier-two big chest, tagged with mark_map_location_defeated, in a cave room
 * after its walkway is determined.
 */
package modules.dungeon.roomDecorators.cave;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;

// second tier loot

public class CaveLootGold_Room extends RoomDecorator {

	private static final long serialVersionUID = -83073521024086405L;

	public CaveLootGold_Room() {
		super("cave_loot_gold");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		// The first try asks for one tile of padding on every side and two to the south.
		boolean isSuccess = PlacementRequest.placeLootableFeature("chest_2_north", "chest_t2_big")
				.withEffect("mark_map_location_defeated")
				.withPadding(1)
				.withSouthPadding(2)
				.applyTo(map.tileReservation, room);

		// On failure the retry relaxes to a single tile of south padding only, unlike the gleaming
		// chest, whose retry drops padding entirely.
		if (isSuccess == false) {
			PlacementRequest.placeLootableFeature("chest_2_north", "chest_t2_big")
					.withEffect("mark_map_location_defeated")
					.withSouthPadding(1)
					.applyTo(map.tileReservation, room);
		}
	}

}
