/*
 * Decorates a kitchen room. After reserving the tile in front of the door, it places a cooking
 * station, then a centered table, then barrels, all against map.tileReservation on the same room.
 * Barrels come in two kinds, edge barrels along the walls and center barrels. Any edge barrel that
 * fails to place is retried as a center barrel.
 */
package modules.factions.blackwoodmarauders.decorators;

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

public class BlackwoodMaraudersKitchen extends RoomDecorator {
	private static final long serialVersionUID = -9148875988701119594L;

	public BlackwoodMaraudersKitchen() {
		super("blackwood_marauders_kitchen");
	}

	@Override
	public MapSize getPreferredSize() {
		return new MapSize(Utils.randInt(8, 12), Utils.randInt(6, 9));
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		var roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

		avoidDoors = true;
		placeStove(map, room);
		placeTable(map, room);
		placeBarrels(map, room);
	}

	/**
	 * Tries three placements in order: north wall with one tile of east and west padding, north
	 * wall without padding, then center with south padding. It returns on the first success and
	 * logs a message only if all three fail.
	 */
	private void placeStove(MapGenContext map, MapRoom room) {
		var isSuccess = PlacementRequest.placeFeature("cooking_station_north")
												.withEastPadding(1)
												.withWestPadding(1)
												.atLocation(PlacementLocation.NorthFitted)
												.applyTo(map.tileReservation, room);
		if (isSuccess) {
			return;
		}

		isSuccess = PlacementRequest.placeFeature("cooking_station_north")
												.atLocation(PlacementLocation.NorthFitted)
												.applyTo(map.tileReservation, room);
		if (isSuccess) {
			return;
		}

		isSuccess = PlacementRequest.placeFeature("cooking_station_north")
										.atLocation(PlacementLocation.Center)
										.withSouthPadding(1)
										.applyTo(map.tileReservation, room);
		if (isSuccess) {
			return;
		}

		Logger.information("Failed to place cooking station in kitchen");
	}

	private void placeTable(MapGenContext map, MapRoom mapRoom) {
		// The boolean from tryPlace is not checked here, and barrel placement runs either way.
		var placements = PlacementRequest.center(new PlaceableFeature(Feature.get("table4x2_1")));
		FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
	}

	private void placeBarrels(MapGenContext map, MapRoom room) {
		// The cap is half the room's width plus height, limited to 5. Example: width 10 and height
		// 7 give 8.5, capped to 5; width 4 and height 3 give 3.5, truncated to 3.
		var maxBarrels = (int) Math.min(5.0, (room.size.width + room.size.height) / 2.0);
		var minBarrels = 0;
		if (maxBarrels > 6) {
			minBarrels = Utils.randInt(1, 2);
		}

		var edgeBarrels = Utils.randInt(minBarrels, maxBarrels);

		var centerBarrels = 0;
		// Move up to two barrels to the middle
		if (edgeBarrels > 0 && Utils.roll(0.7)) {
			edgeBarrels--;
			centerBarrels++;
			if (edgeBarrels > 0 && Utils.roll(0.5)) {
				edgeBarrels--;
				centerBarrels++;
			}
		}

		if (edgeBarrels > 0) {
			// First barrel uses the kitchen loot table
			var placeable = new PlaceableFeature(Feature.get("barrel"), LootTableBank.instance.get("kitchen_barrel"));
			var placement = PlacementRequest.northEastWestSouth(placeable);
			var isSuccess = FeaturePlacement.tryPlace(map.tileReservation, room, placement, 1);
			if (isSuccess) {
				edgeBarrels--;
			}

			// The count is copied because edgeBarrels drops inside the loop. If the first barrel
			// failed, it still counts here and gets one more generic attempt. After the loop,
			// edgeBarrels equals the number of failed edge placements.
			var attempts = edgeBarrels;
			for (var x = 0; x < attempts; x++) {
				placement = PlacementRequest.northEastWestSouth(MapUtil.getPossiblyBrokenKitchenBarrel());
				isSuccess = FeaturePlacement.tryPlace(map.tileReservation, room, placement, 1);
				if (isSuccess) {
					edgeBarrels--;
				}
			}
		}

		// Edge barrels that could not be placed go to the center
		centerBarrels += edgeBarrels;

		// Example: an edge draw of 4 with both moves passing gives edge 2 and center 2. The first
		// barrel places, leaving edge 1, and its single retry fails, so edge stays 1 and
		// centerBarrels becomes 3.
		if (centerBarrels > 0) {
			for (var x = 0; x < centerBarrels; x++) {
				ArrayList<PlacementRequest> placement = PlacementRequest.center(MapUtil.getPossiblyBrokenKitchenBarrel());
				FeaturePlacement.tryPlace(map.tileReservation, room, placement, 1);
			}
		}
	}
}
