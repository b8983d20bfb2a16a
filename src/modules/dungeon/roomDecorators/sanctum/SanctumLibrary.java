package modules.dungeon.roomDecorators.sanctum;

import dot.data.loottable.LootTableBank;
import dot.mapgen3.IPlaceableGetter;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.Placeable;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.BookShelves2_Dark_Placeable_FeaturePattern;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Sanctum-themed library room decorator.
 * <p/>
 * <h3>Room Layout</h3>
 * <ol>
 *   <li>Study bench, preferably on the north edge</li>
 *   <li>Large bookshelves along the north edge</li>
 *   <li>Small dark bookshelves tiled across the center</li>
 *   <li>Tables along the east, west and south edges</li>
 * </ol>
 * <h3>Loot</h3>
 * Lootable features beyond a random target count have their loot removed.
 */
public class SanctumLibrary extends RoomDecorator {

	private static final long serialVersionUID = 5660471365503058983L;

	public SanctumLibrary() {
		super("sanctum_library");
	}

	@Override
	public MapSize getPreferredSize() {
		int width = Utils.randInt(12, 14);
		int height = Utils.randInt(9, 12);

		// Height is capped at width − 2. Example: width 12 and a rolled height of 11 becomes 10.
		if (height > width - 2) {
			height = width - 2;
		}

		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		// Generate the walkway
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		// Inset the walls
		MapGenUtil.insetWalls(map, room.mapArea(), true, 18, 0.03);

		// The bench goes first so it claims the north edge before the large shelves fill it. The
		// loot cap runs after all placement so it counts every lootable feature.
		addStudyBench(map, room);
		placeNorthEdgeBookShelf(map, room);
		placeCenterBookShelves(map, room);
		placeTables(map, room);

		// Cap the number of lootable features
		removeExcessLoot(map, room);

		MapUtil.addItem(map, room, params);
	}

	/**
	 * Tries each placement in turn and stops at the first success. The last-resort result is not
	 * checked, so a room can end up with no bench.
	 */
	private void addStudyBench(MapGenContext map, MapRoom room) {
		boolean success = false;

		// A chance to place the bench in the center instead of on the north edge
		if (Utils.roll(0.20)) {
			success = PlacementRequest
				.placeFeature("study_bench_north")
				.atLocation(PlacementLocation.Center)
				.withPadding(1)
				.applyTo(map.tileReservation, room);
		}
		if (success) {
			return;
		}

		// Primary: north edge with full 1-tile padding on W, E, S
		success = PlacementRequest
			.placeFeature("study_bench_north")
			.atLocation(PlacementLocation.NorthEdge)
			.withWestPadding(1)
			.withEastPadding(1)
			.withSouthPadding(1)
			.applyTo(map.tileReservation, room);
		if (success) {
			return;
		}

		// Retry 1: north edge with W/E padding only
		success = PlacementRequest
			.placeFeature("study_bench_north")
			.atLocation(PlacementLocation.NorthEdge)
			.withWestPadding(1)
			.withEastPadding(1)
			.applyTo(map.tileReservation, room);
		if (success) {
			return;
		}

		// Retry 2: north edge with no padding
		success = PlacementRequest
			.placeFeature("study_bench_north")
			.atLocation(PlacementLocation.NorthEdge)
			.applyTo(map.tileReservation, room);
		if (success) {
			return;
		}

		// Retry 3: north edge with full padding again
		success = PlacementRequest
			.placeFeature("study_bench_north")
			.atLocation(PlacementLocation.NorthEdge)
			.withWestPadding(1)
			.withEastPadding(1)
			.withSouthPadding(1)
			.applyTo(map.tileReservation, room);
		if (success) {
			return;
		}

		// Last resort: center with south padding
		success = PlacementRequest
			.placeFeature("study_bench_north")
			.atLocation(PlacementLocation.Center)
			.withSouthPadding(1)
			.applyTo(map.tileReservation, room);
	}

	private void removeExcessLoot(MapGenContext map, MapRoom room) {
		// Gathers every feature in the room that carries a loot table, whichever step placed it.
		List<PlaceableFeature> lootableShelves = room.features
			.stream()
			.flatMap(x -> x.getFeatures().stream())
			.filter(x -> x.lootTable != null)
			.collect(Collectors.toList());

		// Keep 4–6 lootable features. Example: 9 lootable and max 5 means 4 picked at random lose
		// their loot.
		int max = Utils.randInt(4, 6);
		while (lootableShelves.size() > max) {
			PlaceableFeature selected = Utils.randomItem(lootableShelves);
			if (selected == null) {
				continue;
			}
			// The feature stays in place; only its loot table is swapped for the "nothing" table.
			selected.lootTable = LootTableBank.instance.getSafe("nothing");
			lootableShelves.remove(selected);
		}
	}

	private void placeTables(MapGenContext map, MapRoom room) {
		// Candidate table placements along the east, south and west edges
		PlacementRequest east = PlacementRequest
			.placeFeature("darkwood_table1x3_1")
			.atLocation(PlacementLocation.EastEdge)
			.withWestPadding(1);

		PlacementRequest south = PlacementRequest
			.placeFeature("darkwood_table3x1_1")
			.atLocation(PlacementLocation.SouthEdge)
			.withNorthPadding(1);

		PlacementRequest west = PlacementRequest
			.placeFeature("darkwood_table1x3_1")
			.atLocation(PlacementLocation.WestEdge)
			.withEastPadding(1);

		// 1–3 tables, each on a randomly chosen east, west or south edge. The same three requests
		// are reused every time.
		int tables = Utils.randInt(1, 3);
		for (int x = 0; x < tables; x++) {
			PlacementBatch.placeRandomFeature()
				.addOption(east)
				.addOption(west)
				.addOption(south)
				.applyTo(map.tileReservation, room);
		}

		PlacementRequest.placeFeature("darkwood_table3x1_1")
			.atLocation(PlacementLocation.SouthEdge)
			.withWestPadding(1)
			.withNorthPadding(1);
	}

	private void placeCenterBookShelves(MapGenContext map, MapRoom mapRoom) {
		IPlaceableGetter featureGetter = new IPlaceableGetter() {
			@Override
			public Placeable get() {
				// Returns a new pattern on every call instead of sharing one instance.
				return new BookShelves2_Dark_Placeable_FeaturePattern(true, "sanctum_bookshelf_small");
			}
		};
		// Shelves repeat across the row starting at room offset (2,3). The extra south padding
		// keeps two tiles clear below them.
		PlacementRequest
			.placeFeature(featureGetter)
			.withPadding(1)
			.withSouthPadding(2)
			.tileHorizontally()
			.startingAt(2, 3)
			.applyTo(map.tileReservation, mapRoom);
	}

	private void placeNorthEdgeBookShelf(MapGenContext map, MapRoom mapRoom) {
		// 2–4 large shelves in random size variants, all using the same loot table. South padding
		// keeps the tile in front of each one free.
		int shelves = Utils.randInt(2, 4);
		for (int x = 0; x < shelves; x++) {
			String key = Utils.randomItem("darkwood_bookshelf_large_2", "darkwood_bookshelf_large_3");
			PlacementRequest.placeLootableFeature(key, "sanctum_bookshelf_large")
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, mapRoom);
		}
	}

}
