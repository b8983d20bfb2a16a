/*
 * Furnishes an infirmary room. After the walkway is computed, it places an operating table, then
 * beds, then a cupboard, then a chest, all through the fluent PlacementRequest and PlacementBatch
 * builders that reserve tiles in map.tileReservation. Because the order matters, the operating
 * table gets first claim on the centre.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.Beds2b_PlaceableFeaturePattern;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;

public class Infirmary_Room extends RoomDecorator {
	private static final long serialVersionUID = -7161437623028051732L;

	public Infirmary_Room() {
		super("infirmary");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		placeOperatingArea(map, room);
		placeBeds(map, room);
		placeClosets(map, room);
		placeChests(map, room);
	}

	/**
	 * Tries the two-bed pattern with padding 1 first.
	 */
	private void placeBeds(MapGenContext map, MapRoom mapRoom) {
		boolean isSuccess = PlacementRequest
				.placePattern(new Beds2b_PlaceableFeaturePattern())
				.withPadding(1)
				.applyTo(map.tileReservation, mapRoom);

		// isSuccess is not reassigned by this fallback, so when the pattern fails, both single-bed
		// requests below are applied one after the other.
		if (!isSuccess) {
			PlacementRequest
			.placeFeature("bed_1_north")
			.withWestPadding(1)
			.withNorthPadding(1)
			.applyTo(map.tileReservation, mapRoom);
		}
		if (!isSuccess) {
			PlacementRequest
			.placeFeature("bed_1_north")
			.withPadding(1)
			.applyTo(map.tileReservation, mapRoom);
		}
	}
	
	/**
	 * placeFirstFeatureThatFits uses the options in the order they were added: a padded centre
	 * chest first, then a chest on the north edge.
	 */
	private void placeChests(MapGenContext map, MapRoom room) {
		PlacementRequest centerChest = PlacementRequest
			.placeLootableFeature("chest_1_north", "infirmary_chest")
			.atLocation(PlacementLocation.Center)
			.withPadding(1);
		
		PlacementRequest northChest = PlacementRequest
			.placeLootableFeature("chest_1_north", "infirmary_chest")
			.atLocation(PlacementLocation.NorthEdge)
			.withSouthPadding(1);
		
		PlacementBatch
			.placeFirstFeatureThatFits()
			.addOption(centerChest)
			.addOption(northChest)
			.applyTo(map.tileReservation, room);
	}
	
	/**
	 * placeRandomFeature picks among three edge cupboards, each facing into the room and with
	 * padding on its inner side, and all share the infirmary_closet loot table.
	 */
	private void placeClosets(MapGenContext map, MapRoom room) {
		PlacementRequest cupboardNorth = PlacementRequest
				.placeLootableFeature("cupboard_1_north", "infirmary_closet")
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1);
		PlacementRequest cupboardWest = PlacementRequest
				.placeLootableFeature("cupboard_1_west", "infirmary_closet")
				.atLocation(PlacementLocation.WestEdge)
				.withEastPadding(1);
		PlacementRequest cupboardEast = PlacementRequest
				.placeLootableFeature("cupboard_1_east", "infirmary_closet")
				.atLocation(PlacementLocation.EastEdge)
				.withWestPadding(1);
		
		PlacementBatch
			.placeRandomFeature()
			.addOption(cupboardNorth)
			.addOption(cupboardWest)
			.addOption(cupboardEast)
			.applyTo(map.tileReservation, room);
	}

	/**
	 * Tries the tables from largest to smallest footprint (4x2, 2x4, 3x2, 2x3), each centred with
	 * padding 1, and stops at the first one that fits. If none fits, nothing is placed.
	 */
	private void placeOperatingArea(MapGenContext map, MapRoom room) {
		boolean success = PlacementRequest.placeFeature("table4x2_1")
				.atLocation(PlacementLocation.Center)
				.withPadding(1)
				.applyTo(map.tileReservation, room);

		if (success) return;
		
		success = PlacementRequest.placeFeature("table2x4_1")
				.atLocation(PlacementLocation.Center)
				.withPadding(1)
				.applyTo(map.tileReservation, room);

		if (success) return;
		
		success = PlacementRequest.placeFeature("table3x2_1")
				.atLocation(PlacementLocation.Center)
				.withPadding(1)
				.applyTo(map.tileReservation, room);

		if (success) return;

		success = PlacementRequest.placeFeature("table2x3_1")
				.atLocation(PlacementLocation.Center)
				.withPadding(1)
				.applyTo(map.tileReservation, room);
	}
}
