/*
 * Places a large tier-one gold chest (chest_2_north holding chest_t1_big loot) once the walkway is
 * set. The chest carries two effects: mark_map_location_defeated, and a remove_influence_from_map
 * effect whose params set locked to true. The first attempt keeps one tile clear around the chest
 * and two to the south. The second attempt uses the same chest and effects with no padding.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;

public class DungeonLootGoldT1 extends RoomDecorator {
	private static final long serialVersionUID = -8180623182940044452L;

	public DungeonLootGoldT1() {
		super("dungeon_loot_gold_t1");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		// One effect reference is built here and attached to both placement attempts, so both
		// attempts carry identical effect settings.
		ImmediateEffectReference er1 = new ImmediateEffectReference();
		er1.type = ImmediateEffectBank.instance.get("remove_influence_from_map");
		er1.params = new Params();
		er1.params.add("locked", "true");

		// Try with padding first, then fall back to a plain placement
		boolean isSuccess = PlacementRequest.placeLootableFeature("chest_2_north", "chest_t1_big")
			.withEffect("mark_map_location_defeated")
			.withEffect(er1)
			.withPadding(1)
			.withSouthPadding(2)
			.applyTo(map.tileReservation, room);

		// The fallback result is not checked, so a room too full for even the plain placement ends
		// up with no chest.
		if (!isSuccess)
			PlacementRequest.placeLootableFeature("chest_2_north", "chest_t1_big")
				.withEffect("mark_map_location_defeated")
				.withEffect(er1)
				.applyTo(map.tileReservation, room);
	}
}
