/*
 * Furnishes a temple library room. The size is rolled wider than it is tall. _apply first computes
 * the walkway, then adds corner walls, a study bench, north-wall shelves, a tiled row of center
 * shelves and edge tables, each placed through the shared map.tileReservation. Once all lootable
 * features exist, it empties the loot of random ones until between 4 and 6 keep theirs. Finally it
 * adds an item via MapUtil.addItem.
 */
package modules.dungeon.roomDecorators.temple;

import dot.data.loottable.LootTableBank;
import dot.mapgen3.IPlaceableGetter;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.Placeable;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.BookShelves2_Placeable_FeaturePattern;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class TempleLibraryDecorator extends RoomDecorator {

	private static final long serialVersionUID = -5613868169136234348L;

	public TempleLibraryDecorator() {
		super("temple_library");
	}

	@Override
	public MapSize getPreferredSize() {

		// The width comes from randInt(12, 14) and the height from randInt(9, 12), then the height
		// is clamped below.
		int width  = Utils.randInt(12, 14);
		int height = Utils.randInt(9, 12);
		// This keeps the height at most width - 2. For example, width 12 with a rolled height of
		// 11 becomes height 10, while width 14 with height 12 stays unchanged.
		if (height > width - 2) height = width - 2;
		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, 
					   MapRoom room, 
					   Params params){

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		// The walkway is computed before any placement, so every later request runs against a
		// reservation that already includes it.
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		addCornerWalls(map, room);
		addStudyBench(map, room);
		placeNorthEdgeBookShelf(map, room);
		placeCenterBookShelves(map, room);
		placeTables(map, room);
		// This must run after every lootable placement above, because it only trims features
		// already present in room.features.
		removeExcessLoot(map, room);

		MapUtil.addItem(map, room, params);

	}

	/**
	 * Tries a series of study bench placements, returning as soon as one reports success.
	 */
	private void addStudyBench(MapGenContext map, MapRoom room) {

		boolean success = false;
		// The centered placement with padding 1 on all sides is attempted only when this .2 roll
		// succeeds.
		if (Utils.roll(.2)) {
			success = PlacementRequest.placeFeature("study_bench_north")
										.atLocation(PlacementLocation.Center)
										.withPadding(1)
										.applyTo(map.tileReservation, room);
		}

		if (success) return;

		// From here, each attempt is made only if every earlier one failed. The first puts the
		// bench on the north edge with west, east and south padding.
		success = PlacementRequest.placeFeature("study_bench_north")
									.atLocation(PlacementLocation.NorthEdge)
									.withWestPadding(1)
									.withEastPadding(1)
									.withSouthPadding(1)
									.applyTo(map.tileReservation, room);

		if (success) return;

		success = PlacementRequest.placeFeature("study_bench_north")
									.atLocation(PlacementLocation.NorthEdge)
									.withWestPadding(1)
									.withEastPadding(1)
									.applyTo(map.tileReservation, room);

		if (success) return;

		success = PlacementRequest.placeFeature("study_bench_north")
									.atLocation(PlacementLocation.NorthEdge)
									.applyTo(map.tileReservation, room);

		if (success) return;

		success = PlacementRequest.placeFeature("study_bench_north")
									.atLocation(PlacementLocation.NorthEdge)
									.withWestPadding(1)
									.withEastPadding(1)
									.withSouthPadding(1)
									.applyTo(map.tileReservation, room);

		if (success) return;

		// This is the last attempt. If it also fails, the room is left without a study bench.
		success = PlacementRequest.placeFeature("study_bench_north")
									.atLocation(PlacementLocation.Center)
									.withSouthPadding(1)
									.applyTo(map.tileReservation, room);
	}

	/**
	 * Gathers every placed feature with a non-null lootTable across all room features.
	 */
	private void removeExcessLoot(MapGenContext map, MapRoom room) {

		List<PlaceableFeature> lootableShelves = room.features.stream()
																.flatMap(x -> x.getFeatures().stream())
																.filter(x -> x.lootTable != null)
																.collect(Collectors.toList());

		// For example, with 9 lootable features and max = 5, the loop below empties 4 chosen at
		// random.
		int max = Utils.randInt(4, 6);

		// empty random lootable features until at most max of them keep loot
		while (lootableShelves.size() > max) {
			PlaceableFeature selected = Utils.randomItem(lootableShelves);

			if (selected == null) continue;

			// The loot table is reassigned rather than the feature being removed, so the feature
			// stays on the map but yields nothing.
			selected.lootTable = LootTableBank.instance.getSafe("nothing");
			// Removing the feature from the list shrinks it by one each pass, so the loop ends
			// once the size reaches max.
			lootableShelves.remove(selected);
		}

	}

	/**
	 * Builds the three edge-table requests once and reuses them in each batch.
	 */
	private void placeTables(MapGenContext map, MapRoom room) {

		PlacementRequest east = PlacementRequest.placeFeature("table1x3_1")
									.atLocation(PlacementLocation.EastEdge).withWestPadding(1);

		PlacementRequest south = PlacementRequest.placeFeature("table3x1_1")
										.atLocation(PlacementLocation.SouthEdge).withNorthPadding(1);

		PlacementRequest west = PlacementRequest.placeFeature("table1x3_1")
									.atLocation(PlacementLocation.WestEdge).withEastPadding(1);

		// Each of the 1 to 3 batches places a table using one randomly chosen option among east,
		// west and south.
		int tables = Utils.randInt(1, 3);
		for (int x = 0; x < tables; x ++) {
			PlacementBatch.placeRandomFeature()
						.addOption(east)
						.addOption(west)
						.addOption(south)
						.applyTo(map.tileReservation, room);
		}

		// An extra south-edge table is always requested after the batches, with west and north
		// padding.
		PlacementRequest.placeFeature("table3x1_1")
							.atLocation(PlacementLocation.SouthEdge)
							.withWestPadding(1)
							.withNorthPadding(1)
							.applyTo(map.tileReservation, room);
	}

	private void placeCenterBookShelves(MapGenContext map, MapRoom mapRoom) {

		// get() builds a new pattern on every call, so no pattern object is shared between
		// placements made from this getter.
		IPlaceableGetter featureGetter = new IPlaceableGetter() {

			@Override
			public Placeable get() {
				return new BookShelves2_Placeable_FeaturePattern(true, "bookshelf_small_temple");
			}
		};

		// The shelves are tiled horizontally from (2, 3), with padding 1 and an extra tile of
		// south padding.
		PlacementRequest.placeFeature(featureGetter)
							.withPadding(1)
							.withSouthPadding(2)
							.tileHorizontally()
							.startingAt(2, 3)
							.applyTo(map.tileReservation, mapRoom);
	}

	private void placeNorthEdgeBookShelf(MapGenContext map, MapRoom mapRoom) {
		// Between 2 and 4 large lootable shelves are requested along the north edge, with south
		// padding 1. A request that fails is simply skipped.
		int shelves = Utils.randInt(2, 4);
		for (int x = 0; x < shelves; x ++) {
			PlacementRequest.placeLootableFeature("bookshelf_large_3", "bookshelf_large_temple")
							.atLocation(PlacementLocation.NorthEdge)
							.withSouthPadding(1)
							.applyTo(map.tileReservation, mapRoom);
		}

	}

	private void addCornerWalls(MapGenContext map, MapRoom mapRoom) {

		// Rooms narrower than 7 get no corner walls. The preferred widths of 12 to 14 always pass
		// this check.
		if (mapRoom.size.width < 7) return;

		// These are the two outermost tiles at each end of the top row. For a width of 12, that is
		// x = 0, 1, 10 and 11 at y = 0.
		ArrayList<MapPosition> wallTiles = new ArrayList<>();
		wallTiles.add(new MapPosition(0, 0));
		wallTiles.add(new MapPosition(1, 0));
		wallTiles.add(new MapPosition(mapRoom.size.width - 1, 0));
		wallTiles.add(new MapPosition(mapRoom.size.width - 2, 0));

		tryAddWalls(map, mapRoom, wallTiles);
	}
}
