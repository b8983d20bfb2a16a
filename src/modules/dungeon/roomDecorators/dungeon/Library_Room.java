/*
 * Furnishes a library room. It computes the walkway, walls off the top corners, places a study
 * bench, makes three attempts at a large bookshelf on the north edge, and then fills the centre
 * with shelf groups. All placements reserve tiles in map.tileReservation, so the centre shelves
 * only get the space the bench and edge shelves left.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.BookShelves2_Placeable_FeaturePattern;
import dot.mapgen3.patterns.BookShelvesLine2_Placeable_FeaturePattern;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class Library_Room extends RoomDecorator {
	private static final long serialVersionUID = -2007177419091949652L;

	public Library_Room() {
		super("Library");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		addCornerWalls(map, room);

		placeStudyBench(map, room);

		// Each call picks its own random large bookshelf, and a call that fails just places
		// nothing.
		for (int x=0; x<3; x++) {
			placeNorthEdgeBookShelf(map, room);
		}

		placeCenterBookShelves(map, room);
	}

	/**
	 * With a 20% roll, the centre is tried first. After that, the north edge is tried with padding
	 * that shrinks step by step, and the centre is the last resort. The first success ends the
	 * method.
	 */
	private void placeStudyBench(MapGenContext map, MapRoom room) {
		boolean success = false;
		
		if (Utils.roll(0.2)) {
			success = PlacementRequest.placeFeature("study_bench_north")
					.atLocation(PlacementLocation.Center)
					.withPadding(1)
					.applyTo(map.tileReservation, room);

		}
		if (success) return;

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
				.atLocation(PlacementLocation.Center)
				.withWestPadding(1)
				.withEastPadding(1)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);

		if (success) return;

		success = PlacementRequest.placeFeature("study_bench_north")
				.atLocation(PlacementLocation.Center)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);
	}

	/**
	 * Runs three phases: up to 4 shelf-pair patterns, then up to 3 shelf-line patterns, then up to
	 * 2 single small shelves. Each phase stops at its first failure and goes on to the next, and
	 * every placement keeps 2 tiles free to the south.
	 */
	private void placeCenterBookShelves(MapGenContext map, MapRoom mapRoom) {
		for (int x=0; x<4; x++) {
			boolean success = PlacementRequest.placePattern(
					new BookShelves2_Placeable_FeaturePattern(true, "bookshelf_small"))
					.atLocation(PlacementLocation.Center)
					.withPadding(1)
					.withSouthPadding(2)
					.applyTo(map.tileReservation, mapRoom);

			if (!success) {
				break;
			}
		}
		for (int x=0; x<3; x++) {
			boolean success = PlacementRequest.placePattern(
					new BookShelvesLine2_Placeable_FeaturePattern(true))
					.atLocation(PlacementLocation.Center)
					.withPadding(1)
					.withSouthPadding(2)
					.applyTo(map.tileReservation, mapRoom);

			if (!success) {
				break;
			}
		}

		for (int x=0; x<2; x++) {
			Feature smallBookshelf = MapUtil.getRandomSmallBookshelf();

			boolean success = PlacementRequest
					.placeLootableFeature(smallBookshelf, "bookshelf_small")
					.atLocation(PlacementLocation.Center)
					.withPadding(1)
					.withSouthPadding(2)
					.withWestPadding(0)
					.applyTo(map.tileReservation, mapRoom);

			if (!success) {
				break;
			}
		}
	}

	private void placeNorthEdgeBookShelf(MapGenContext map, MapRoom mapRoom) {
		String largeShelf = MapUtil.getRandomLargeBookshelf();

		PlacementRequest
		.placeLootableFeature(largeShelf, "bookshelf_large")
		.atLocation(PlacementLocation.NorthEdge)
		.withSouthPadding(1)
		.applyTo(map.tileReservation, mapRoom);
	}

	/**
	 * Rooms narrower than 7 get no corner walls. Otherwise, the two leftmost and two rightmost
	 * tiles of row 0 become walls; for a width of 8, these are x = 0, 1, 7 and 6.
	 */
	private void addCornerWalls(MapGenContext map, MapRoom mapRoom) {
		if (mapRoom.size.width < 7) {
			return;
		}
		ArrayList<MapPosition> wallTiles = new ArrayList<MapPosition>();

		wallTiles.add(new MapPosition(0,0));
		wallTiles.add(new MapPosition(1,0));

		wallTiles.add(new MapPosition(mapRoom.size.width-1, 0));
		wallTiles.add(new MapPosition(mapRoom.size.width-2,0));

		tryAddWalls(map, mapRoom, wallTiles);
	}

}
