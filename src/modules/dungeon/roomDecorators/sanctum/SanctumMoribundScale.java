/*
 * Builds a fixed shrine layout in a 22 by 18 room around the moribund_scale_standard feature at
 * (11, 8). _apply reserves the entry tiles, lays the wall frame, bores the entries open again,
 * then places fixed and random furniture, and lays a floor patch around the centre last.
 * Randomness enters in three places: how many side cupboards appear and where, which three fills
 * go into the north cubby spots, and how many floor books follow when a cubby draws books.
 * checkRequirements hands the randomly chosen feature names to FeatureBank for checking.
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.mapgen3.FeatureBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.EntrywayWallBorer;
import dot.services.IHasRequirements;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.Direction;
import dalrovel.map.MapPosition;
import dalrovel.map.MapPositionDirection;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.Arrays;

public class SanctumMoribundScale extends RoomDecorator implements IHasRequirements {

	private static final long serialVersionUID = 3016274430701900828L;
	
	public SanctumMoribundScale() {
		super("sanctum_moribund_scale");
	}
	
	@Override
	public MapSize getPreferredSize() {
		// The walls, floors and every placement below use fixed coordinates that assume this 22 by
		// 18 size.
		return new MapSize(22, 18);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		EntrywayWallBorer entrywayWallBorer = new EntrywayWallBorer();
		ArrayList<MapPositionDirection> entryTiles = entrywayWallBorer.getCriticalEntryTiles(map, room.mapArea());
		entrywayWallBorer.reserveCriticalEntryTiles(map, entryTiles);
		
		addWalls(map, room);
		
		entrywayWallBorer.drillEntry(map, entryTiles, room.mapArea());
		
		// Furniture is placed only once the frame and its openings exist, and the floor patch is
		// laid after all furniture.
		addFeatures(map, room);
		addFloors(map, room);
	}

	private void addFloors(MapGenContext map, MapRoom room) {
		// Each triple holds two room coordinates and the value 27. The patch spans 8 to 14 on the
		// first axis and 6 to 10 on the second, with the end lines at 8 and 14 trimmed to 7
		// through 9. That gives a rounded block around the feature at (11, 8).
		int[][] floors = new int[][] {

			{ 8, 7, 27 }, { 8, 8, 27 }, { 8, 9, 27 },

			{ 9, 6, 27 }, { 9, 7, 27 }, { 9, 8, 27 }, { 9, 9, 27 }, { 9, 10, 27 },

			{ 10, 6, 27 }, { 10, 7, 27 }, { 10, 8, 27 }, { 10, 9, 27 }, { 10, 10, 27 },

			{ 11, 6, 27 }, { 11, 7, 27 }, { 11, 8, 27 }, { 11, 9, 27 }, { 11, 10, 27 },

			{ 12, 6, 27 }, { 12, 7, 27 }, { 12, 8, 27 }, { 12, 9, 27 }, { 12, 10, 27 },

			{ 13, 6, 27 }, { 13, 7, 27 }, { 13, 8, 27 }, { 13, 9, 27 }, { 13, 10, 27 },

			{ 14, 7, 27 }, { 14, 8, 27 }, { 14, 9, 27 }

		};
		map.addRoomFloors(room, floors);
	}

	private void addWalls(MapGenContext map, MapRoom room) {
		int[][] walls = new int[][] { { -1, -1, 15 }, { -1, 0, 15 }, { -1, 1, 15 }, { -1, 2, 15 }, { -1, 3, 15 }, { -1, 4, 15 }, { -1, 5, 15 }, { -1, 6, 15 },
				{ -1, 7, 15 }, { -1, 8, 15 }, { -1, 9, 15 }, { -1, 10, 15 }, { -1, 11, 15 }, { -1, 12, 15 }, { -1, 13, 15 }, { -1, 14, 15 }, { -1, 15, 15 },
				{ -1, 16, 15 }, { -1, 17, 15 }, { -1, 18, 15 }, { -1, 19, 15 },

				{ 0, -1, 15 }, { 0, 0, 15 }, { 0, 1, 15 }, { 0, 6, 15 }, { 0, 7, 15 }, { 0, 10, 15 }, { 0, 11, 15 }, { 0, 16, 15 }, { 0, 17, 15 },
				{ 0, 18, 15 }, { 0, 19, 15 },

				{ 1, -1, 15 }, { 1, 0, 15 }, { 1, 17, 15 }, { 1, 18, 15 }, { 1, 19, 15 },

				{ 2, -1, 15 }, { 2, 18, 15 }, { 2, 19, 15 },

				{ 3, -1, 15 }, { 3, 18, 15 }, { 3, 19, 15 },

				{ 4, -1, 15 }, { 4, 18, 15 }, { 4, 19, 15 },

				{ 5, -1, 15 }, { 5, 18, 15 }, { 5, 19, 15 },

				{ 6, -1, 15 }, { 6, 0, 15 }, { 6, 17, 15 }, { 6, 18, 15 }, { 6, 19, 15 },

				{ 7, -1, 15 }, { 7, 0, 15 }, { 7, 17, 15 }, { 7, 18, 15 }, { 7, 19, 15 },

				{ 8, -1, 15 }, { 8, 0, 15 }, { 8, 17, 15 }, { 8, 18, 15 }, { 8, 19, 15 },

				{ 9, -1, 15 }, { 9, 18, 15 }, { 9, 19, 15 },

				{ 10, -1, 15 }, { 10, 18, 15 }, { 10, 19, 15 },

				{ 11, -1, 15 }, { 11, 18, 15 }, { 11, 19, 15 },

				{ 12, -1, 15 }, { 12, 18, 15 }, { 12, 19, 15 },

				{ 13, -1, 15 }, { 13, 0, 15 }, { 13, 17, 15 }, { 13, 18, 15 }, { 13, 19, 15 },

				{ 14, -1, 15 }, { 14, 0, 15 }, { 14, 17, 15 }, { 14, 18, 15 }, { 14, 19, 15 },

				{ 15, -1, 15 }, { 15, 0, 15 }, { 15, 17, 15 }, { 15, 18, 15 }, { 15, 19, 15 },

				{ 16, -1, 15 }, { 16, 18, 15 }, { 16, 19, 15 },

				{ 17, -1, 15 }, { 17, 18, 15 }, { 17, 19, 15 },

				{ 18, -1, 15 }, { 18, 18, 15 }, { 18, 19, 15 },

				{ 19, -1, 15 }, { 19, 18, 15 }, { 19, 19, 15 },

				{ 20, -1, 15 }, { 20, 0, 15 }, { 20, 17, 15 }, { 20, 18, 15 }, { 20, 19, 15 },

				{ 21, -1, 15 }, { 21, 0, 15 }, { 21, 1, 15 }, { 21, 6, 15 }, { 21, 7, 15 }, { 21, 11, 15 }, { 21, 16, 15 }, { 21, 17, 15 }, { 21, 18, 15 },
				{ 21, 19, 15 },

				{ 22, -1, 15 }, { 22, 0, 15 }, { 22, 1, 15 }, { 22, 2, 15 }, { 22, 3, 15 }, { 22, 4, 15 }, { 22, 5, 15 }, { 22, 6, 15 }, { 22, 7, 15 }, { 22, 8, 15 },
				{ 22, 9, 15 }, { 22, 10, 15 }, { 22, 11, 15 }, { 22, 12, 15 }, { 22, 13, 15 }, { 22, 14, 15 }, { 22, 15, 15 }, { 22, 16, 15 }, { 22, 17, 15 },
				{ 22, 18, 15 }, { 22, 19, 15 },

				{ 23, -1, 15 }, { 23, 0, 15 }, { 23, 1, 15 }, { 23, 2, 15 }, { 23, 3, 15 }, { 23, 4, 15 }, { 23, 5, 15 }, { 23, 6, 15 }, { 23, 7, 15 }, { 23, 8, 15 },
				{ 23, 9, 15 }, { 23, 10, 15 }, { 23, 11, 15 }, { 23, 12, 15 }, { 23, 13, 15 }, { 23, 14, 15 }, { 23, 15, 15 }, { 23, 16, 15 }, { 23, 17, 15 },
				{ 23, 18, 15 }, { 23, 19, 15 } };

		map.addRoomWallsSafe(room, walls);
	}

	/**
	 * The random cubby and side-cupboard placements are applied before the fixed set below.
	 */
	private void addFeatures(MapGenContext map, MapRoom room) {
		addNorthCubbies(map, room);
		addSideCupboards(map, room);

		PlacementRequest.placeFeature("moribund_scale_standard").atLocation(11, 8).applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("cultist_brazier").atLocation(4, 3).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_brazier").atLocation(18, 3).applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("cultist_column").atLocation(8, 6, true).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_column").atLocation(14, 6, true).applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("cultist_column").atLocation(8, 10, true).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_column_broken").atLocation(14, 10, true).applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("darkwood_bench_north").atLocation(8, 3, true).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_bench_north").atLocation(13, 3, true).applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("darkwood_bench_south").atLocation(7, 13, true).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_bench_south").atLocation(13, 13, true).applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("darkwood_bench_west").atLocation(3, 7, true).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_bench_west").atLocation(18, 7, true).applyTo(map.tileReservation, room);

		// Two fixed cupboards appear besides the random side ones: an east cupboard at (21, 9)
		// with common loot, and a west cupboard at (0, 13) that draws from the special loot table.
		PlacementRequest.placeFeature("darkwood_cupboard_1_east").withLoot("sanctum_cupboard_moribund_common").atLocation(21, 9, true).applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("darkwood_cupboard_1_west").withLoot("sanctum_cupboard_moribund_special").atLocation(0, 13, true).applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("cultist_stained_glass").atLocation(7, 1).againstWallOnly().applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_stained_glass").atLocation(14, 1).againstWallOnly().applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("desertcrypt_carpet").atLocation(3, 3).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("desertcrypt_carpet").atLocation(17, 3).applyTo(map.tileReservation, room);
	}

	private void addSideCupboards(MapGenContext map, MapRoom room) {
		// There are six candidate spots, three on the west edge at x 0 and three on the east edge
		// at x 21. The direction stored with each spot picks the cupboard variant.
		ArrayList<MapPositionDirection> spots = new ArrayList<MapPositionDirection>(
				Arrays.asList(new MapPositionDirection(0, 2, Direction.West), new MapPositionDirection(0, 8, Direction.West), new MapPositionDirection(0, 12, Direction.West), new MapPositionDirection(21, 2, Direction.East), new MapPositionDirection(21, 8, Direction.East), new MapPositionDirection(21, 12, Direction.East)));
		// The count comes from Utils.randInt(1, 4), and randomItems draws that many of the six
		// spots.
		int amount = Utils.randInt(1, 4);
		ArrayList<MapPositionDirection> selectedSpots = Utils.randomItems(spots, amount);
		for (MapPositionDirection selectedSpot : selectedSpots) {
			String feature = "darkwood_cupboard_1_west";
			// Only East switches the variant, so every other spot keeps darkwood_cupboard_1_west.
			if (selectedSpot.direction == Direction.East) {
				feature = "darkwood_cupboard_1_east";
			}
			PlacementRequest.placeFeature(feature).withLoot("sanctum_cupboard_moribund_common").atLocation(selectedSpot.x, selectedSpot.y, true).applyTo(map.tileReservation, room);
		}
	}

	private void addNorthCubbies(MapGenContext map, MapRoom room) {
		// The eight entries hold each of the four fill types twice, so the draw of three weights
		// the four types evenly.
		ArrayList<String> types = new ArrayList<String>(Arrays.asList("cupboard", "cupboard", "cupboard_and_crate", "cupboard_and_crate", "books", "books", "empty", "empty"));
		ArrayList<String> selectedTypes = Utils.randomItems(types, 3);
		ArrayList<MapPosition> spots = new ArrayList<MapPosition>(Arrays.asList(new MapPosition(2, 0), new MapPosition(9, 0), new MapPosition(16, 0)));

		// The x-th drawn type goes to the x-th spot, so draw order decides which spot at x 2, 9 or
		// 16 gets which fill. The loop needs randomItems to return at least three entries.
		for (int x = 0; x < 3; x++) {
			String selectedType = selectedTypes.get(x);
			MapPosition selectedSpot = spots.get(x);
			addNorthCubby(map, room, selectedType, selectedSpot.x, selectedSpot.y);
		}
		// Floor books appear only when at least one cubby drew books. The count is randInt(0, 3),
		// each copy is type1 or type2 on a coin flip, and each is placed through
		// PlacementLocation.NorthFittedStrict rather than at fixed coordinates.
		if (selectedTypes.contains("books")) {
			int floorBooksAmount = Utils.randInt(0, 3);
			for (int x = 0; x < floorBooksAmount; x++) {
				String selected = Utils.randBoolean() ? "floorbooks_type1" : "floorbooks_type2";
				PlacementRequest.placeFeature(selected).atLocation(PlacementLocation.NorthFittedStrict).applyTo(map.tileReservation, room);
			}
		}
	}

	/**
	 * x and y are the spot's left anchor, and each branch shifts a piece right by 0 to 2 tiles. A
	 * lone cupboard lands at x or x + 1, and a bookshelf does the same. A type matching no branch,
	 * such as "empty", places nothing.
	 */
	private void addNorthCubby(MapGenContext map, MapRoom room, String selectedType, int x, int y) {
		if (StringUtils.isEqual(selectedType, "nothing")) {
			return;
		} else if (StringUtils.isEqual(selectedType, "cupboard")) {
			int xAdd = Utils.randInt(0, 1);
			PlacementRequest.placeFeature("darkwood_cupboard_1_north").withLoot("sanctum_cupboard_moribund_common").atLocation(x + xAdd, y, true).applyTo(map.tileReservation, room);
		} else if (StringUtils.isEqual(selectedType, "cupboard_and_crate")) {
			// A left-aligned draw puts the cupboard at x and the crate at x + 2. Otherwise the
			// crate sits at x and the cupboard at x + 1. For the spot at 9 that gives 9 and 11, or
			// 10 and 9.
			boolean leftAlign = Utils.randBoolean();
			int xCupboard = leftAlign ? 0 : 1;
			int xCrate = leftAlign ? 2 : 0;

			PlacementRequest.placeFeature("darkwood_cupboard_1_north").withLoot("sanctum_cupboard_moribund_common").atLocation(x + xCupboard, y, true).applyTo(map.tileReservation, room);
			PlacementRequest.placeFeature("darkwood_crate").withLoot("sanctum_crate_moribund_room").atLocation(x + xCrate, y, true).applyTo(map.tileReservation, room);
		} else if (StringUtils.isEqual(selectedType, "books")) {
			boolean leftAlign = Utils.randBoolean();
			int xBookShelf = leftAlign ? 0 : 1;
			PlacementRequest.placeFeature("crypt_bookshelf").withLoot("bookshelf_small").atLocation(x + xBookShelf, y, true).applyTo(map.tileReservation, room);
		}
	}

	/**
	 * Each listed name goes to FeatureBank.checkRequirement in turn. The list includes every
	 * feature the random cubby, side-cupboard and floor-book choices can pick.
	 */
	@Override
	public void checkRequirements()
	{
		FeatureBank.instance.checkRequirement("crypt_bookshelf");
		FeatureBank.instance.checkRequirement("darkwood_crate");
		FeatureBank.instance.checkRequirement("darkwood_cupboard_1_north");
		FeatureBank.instance.checkRequirement("darkwood_cupboard_1_east");
		FeatureBank.instance.checkRequirement("darkwood_cupboard_1_west");
		FeatureBank.instance.checkRequirement("floorbooks_type1");
		FeatureBank.instance.checkRequirement("floorbooks_type2");
		FeatureBank.instance.checkRequirement("desertcrypt_carpet");
		FeatureBank.instance.checkRequirement("darkwood_bench_south");
		FeatureBank.instance.checkRequirement("cultist_column_broken");
		FeatureBank.instance.checkRequirement("cultist_brazier");
		FeatureBank.instance.checkRequirement("cultist_stained_glass");
	}

}
