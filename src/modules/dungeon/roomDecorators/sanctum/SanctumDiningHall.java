/*
 * Furnishes a dining-hall room. It first works out a straight walkway and insets the walls, then
 * places a dining-table pattern and maybe a brazier, wall hooks and wall shelves. Every placement
 * goes through PlacementRequest against the shared map.tileReservation, so the call order in
 * _apply decides which piece gets first choice of free tiles: the table comes first and the
 * shelves last. Everything except the table is gated by Utils rolls, so a given hall may end up
 * with only the table.
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.CultistDiningTable_Placeable_FeaturePattern;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class SanctumDiningHall extends RoomDecorator {

	private static final long serialVersionUID = 20260603L;

	public SanctumDiningHall() {
		super("sanctum_dining_hall");
	}
	
	@Override
	public MapSize getPreferredSize() {
		// Width and height are drawn independently from different ranges, so the room is often not
		// square.
		int width = Utils.randInt(9, 13);
		int height = Utils.randInt(9, 11);
		return new MapSize(width, height);
	}
	
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkwayStraight(map, room.mapArea());
		MapGenUtil.insetWalls(map, room.mapArea(), true, 12, 0.05);
		
		placeDiningTable(map, room);
		placeBrazier(map, room);
		placeWallHooks(map, room);
		placeWallShelves(map, room);
	}
	
	private void placeDiningTable(MapGenContext map, MapRoom room) {
		// The first attempt keeps a one-tile margin around the table. If the room is too cramped
		// for that, the fallback below retries without padding. If that also fails, the hall has
		// no table and nothing is reported.
		boolean success = PlacementRequest
			.placePattern(new CultistDiningTable_Placeable_FeaturePattern())
			.withPadding(1)
			.applyTo(map.tileReservation, room);
		
		if(!success) {
			PlacementRequest
			.placePattern(new CultistDiningTable_Placeable_FeaturePattern())
			.applyTo(map.tileReservation, room);
		}
	}
	
	private void placeBrazier(MapGenContext map, MapRoom room) {
		// Half the time nothing is placed; when a brazier is placed, a one-tile margin is kept
		// around it.
		PlacementRequest
			.placeFeature("cultist_brazier")
			.withPadding(1)
			.withChanceToPlace(0.5)
			.applyTo(map.tileReservation, room);
	}
	
	private void placeWallHooks(MapGenContext map, MapRoom room) {
		// A single roll picks the band. Below 0.2, and from 0.2 up to 0.5, each place one or two
		// hooks, so about half of halls get hooks and the rest get none.
		double roll = Utils.randDouble();
		if(roll < 0.2) {
			int amount = Utils.randInt(1, 2);
			for(int x = 0; x < amount; x++) {
				placeWallHook(map, room);
			}
		}
		else if(roll < 0.5) {
			int amount = Utils.randInt(1, 2);
			for(int x = 0; x < amount; x++) {
				placeWallHook(map, room);
			}
		}
	}
	
	private void placeWallHook(MapGenContext map, MapRoom room) {
		// Each hook is rolled on its own: robes 60% of the time, otherwise empty. All hooks are
		// fitted against the north wall.
		String hookKey = Utils.roll(0.6)
				? "cultist_wall_hook_robes"
				: "cultist_wall_hook_empty";
		PlacementRequest
			.placeFeature(hookKey)
			.atLocation(PlacementLocation.NorthFittedStrict)
			.applyTo(map.tileReservation, room);
	}
	
	private void placeWallShelves(MapGenContext map, MapRoom room) {
		// 15% of halls skip shelves entirely. Otherwise the narrow and wide groups are rolled
		// separately at 75% each, so both appear in about 0.85 × 0.75 × 0.75 ≈ 48% of halls.
		if(!Utils.roll(0.85)) {
			return;
		}

		if(Utils.roll(0.75)) {
			placeShelfNarrow(map, room);
		}
		
		if(Utils.roll(0.75)) {
			placeShelfWide(map, room);
		}
	}
	
	private void placeShelfNarrow(MapGenContext map, MapRoom room) {
		int amount = Utils.randInt(1, 2);
		for(int i = 0; i < amount; i++) {
			double roll = Utils.randDouble();
			// Each shelf has a 30% chance to be a bare shelf with no loot. Otherwise it is books
			// or potions at even odds, placed as lootable with its matching loot key.
			if (roll < 0.3) {
				String featureKey = "cultist_wall_shelf_narrow";
				PlacementRequest
					.placeFeature(featureKey)
					.atLocation(PlacementLocation.NorthFittedStrict)
					.applyTo(map.tileReservation, room);
			}
			else {
				String featureKey = Utils.roll(0.5)
						? "cultist_wall_shelf_narrow_books"
						: "cultist_wall_shelf_narrow_potions";
				String lootKey = getWallShelfLootKey(featureKey);
				PlacementRequest
					.placeLootableFeature(featureKey, lootKey)
					.atLocation(PlacementLocation.NorthFittedStrict)
					.applyTo(map.tileReservation, room);
			}
		}
	}

	private void placeShelfWide(MapGenContext map, MapRoom room) {
		int amount = Utils.randInt(1, 2);
		for(int i = 0; i < amount; i++) {
			double roll = Utils.randDouble();
			// Same split as the narrow shelves: 30% bare, otherwise books or potions placed with a
			// loot key.
			if (roll < 0.3) {
				String featureKey = "cultist_wall_shelf_wide";
				PlacementRequest
					.placeFeature(featureKey)
					.atLocation(PlacementLocation.NorthFittedStrict)
					.applyTo(map.tileReservation, room);
			}
			else {
				String featureKey = Utils.roll(0.5)
						? "cultist_wall_shelf_wide_books"
						: "cultist_wall_shelf_wide_potions";
				String lootKey = getWallShelfLootKey(featureKey);
				PlacementRequest
					.placeLootableFeature(featureKey, lootKey)
					.atLocation(PlacementLocation.NorthFittedStrict)
					.applyTo(map.tileReservation, room);
			}
		}
	}

	private String getWallShelfLootKey(String featureKey) {
		// The loot key is the feature key itself for the four stocked variants. Any other key
		// yields null; the bare shelf keys never reach this method.
		return switch (featureKey) {
			case "cultist_wall_shelf_narrow_books"   -> "cultist_wall_shelf_narrow_books";
			case "cultist_wall_shelf_wide_books"     -> "cultist_wall_shelf_wide_books";
			case "cultist_wall_shelf_narrow_potions" -> "cultist_wall_shelf_narrow_potions";
			case "cultist_wall_shelf_wide_potions"   -> "cultist_wall_shelf_wide_potions";
			default -> null;
		};
	}
}
