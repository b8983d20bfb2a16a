/*
 * Furnishes a kitchen room. It computes the walkway, then places a stove, cupboards, a centre
 * table and barrels in that order, so each later step fits into the space the earlier ones left.
 * It mixes the fluent PlacementRequest builder with list-based FeaturePlacement.tryPlace calls,
 * and both reserve tiles in map.tileReservation.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.Logger;
import dot.data.loottable.LootTableBank;
import dot.mapgen3.Feature;
import dot.mapgen3.FeaturePlacement;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class Kitchen_Room extends RoomDecorator {
	private static final long serialVersionUID = -9148875988701119594L;

	public Kitchen_Room() {
		super("Kitchen");
	}

	@Override
	public MapSize getPreferredSize() {
		// Kitchens prefer a width drawn from 8 to 12 and a height drawn from 6 to 9.
		return new MapSize(Utils.randInt(8, 12), Utils.randInt(6, 9));
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		placeStove(map, room);
		placeCupboards(map, room);
		placeTable(map, room);
		placeBarrels(map, room);
	}

	/**
	 * The fallbacks loosen step by step: first fitted to the north with side padding, then fitted
	 * to the north without padding, then centred with south padding.
	 */
	private void placeStove(MapGenContext map, MapRoom room) {
		boolean isSuccess = PlacementRequest.placeFeature("cooking_station_north")
				.withEastPadding(1)
				.withWestPadding(1)
				.atLocation(PlacementLocation.NorthFitted)
				.applyTo(map.tileReservation, room);

		if (isSuccess) return;

		isSuccess = PlacementRequest.placeFeature("cooking_station_north")
				.atLocation(PlacementLocation.NorthFitted)
				.applyTo(map.tileReservation, room);

		if (isSuccess) return;

		isSuccess = PlacementRequest.placeFeature("cooking_station_north")
				.atLocation(PlacementLocation.Center)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);

		if (isSuccess) return;
		
		// The only result of a total failure is this log line; the room is still decorated without
		// a stove.
		Logger.information("Failed to place cooking station in kitchen");
	}

	/**
	 * One pantry cupboard is first requested on the north edge, then 1 to 3 more are requested
	 * over the north, east and west variants.
	 */
	private void placeCupboards(MapGenContext map, MapRoom mapRoom) {
		ArrayList<PlacementRequest> placements = PlacementRequest.north(
				new PlaceableFeature(Feature.get("cupboard_1_north"), LootTableBank.instance.get("kitchen_pantry"))
				);
		FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
		
		int extraCupboards = Utils.randInt(1, 3);

		placements = PlacementRequest.northEastWest(
				new PlaceableFeature(Feature.get("cupboard_1_north"), LootTableBank.instance.get("kitchen_pantry")),
				new PlaceableFeature(Feature.get("cupboard_1_west"), LootTableBank.instance.get("kitchen_pantry")),
				new PlaceableFeature(Feature.get("cupboard_1_east"), LootTableBank.instance.get("kitchen_pantry")),
				2
				);

		FeaturePlacement.tryPlace(map.tileReservation, false, mapRoom, placements, extraCupboards, false);
	}

	private void placeTable(MapGenContext map, MapRoom mapRoom) {
		ArrayList<PlacementRequest> placements = PlacementRequest.center(new PlaceableFeature(Feature.get("table4x2_1")));
		FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
	}

	private void placeBarrels(MapGenContext map, MapRoom room) {
		// The barrel cap is half the room's width plus height, but never more than 5. For example,
		// 10 by 7 gives 8.5, which is cut to 5, while 4 by 3 gives 3.5, which is truncated to 3.
		int maxBarrels = (int) Math.min(5, (room.size.width + room.size.height) / 2.0);

		int minBarrels = 0;
		if (maxBarrels > 6) {
			minBarrels = Utils.randInt(1, 2);
		}

		int edgeBarrels = Utils.randInt(minBarrels, maxBarrels);
		int centerBarrels = 0;
		
		// Some edge barrels are moved to the centre: there is a 70% chance for one, and then, if
		// edge barrels remain, a 50% chance for a second. For example, 3 edge barrels can become 2
		// edge and 1 centre, or 1 edge and 2 centre.
		if (edgeBarrels > 0) {
			if (Utils.roll(0.7)) {
				edgeBarrels--;
				centerBarrels++;
				
				if (edgeBarrels > 0) {
					if (Utils.roll(0.5)) {
						edgeBarrels--;
						centerBarrels++;
					}
				}
			}
		}
		
		if (edgeBarrels > 0) {
			// Place the first barrel along the edge, to see if there's an
			// accessible edge for edge placement
			PlaceableFeature placeable = new PlaceableFeature(
					Feature.get("barrel"),
					LootTableBank.instance.get("kitchen_barrel"));

			ArrayList<PlacementRequest> placement = PlacementRequest.northEastWestSouth(placeable);
			boolean isSuccess = FeaturePlacement.tryPlace(map.tileReservation, room, placement, 1);
			if (isSuccess) edgeBarrels--;
			
			// The count is copied before the loop because edgeBarrels goes down inside it on each
			// success.
			int attempts = edgeBarrels;
			for (int x=0; x<attempts; x++) {
				placement = PlacementRequest.northEastWestSouth(MapUtil.getPossiblyBrokenKitchenBarrel());
				isSuccess = FeaturePlacement.tryPlace(map.tileReservation, room, placement, 1);
				if (isSuccess) edgeBarrels--;
			}
		}
		// Edge barrels that failed to place are retried in the centre. For example, with 1 centre
		// barrel and 1 failed edge barrel, 2 centre attempts are made.
		centerBarrels += edgeBarrels;
		if (centerBarrels > 0) {
			for (int x=0; x<centerBarrels; x++) {
				ArrayList<PlacementRequest> placement = PlacementRequest.center(MapUtil.getPossiblyBrokenKitchenBarrel());
				FeaturePlacement.tryPlace(map.tileReservation, room, placement, 1);
			}
		}
	}


}
