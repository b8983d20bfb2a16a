/*
 * Furnishes a fixed 7 by 7 inn room for the player with a centred bed, a player storage chest
 * beside it, downward stairs, one crafting station and a table. The chest position depends on the
 * bed's placement result, so the bed must be placed first.
 */
package modules.dungeon.roomDecorators.town;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class InnPlayerRoomDecorator extends RoomDecorator {

	private static final long serialVersionUID = 926349738401736583L;

	@Override
	public MapSize getPreferredSize() {
		return new MapSize(7, 7);
	}


	public InnPlayerRoomDecorator() {
		super("inn_player_room");
	}


	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		// add bed in center
		PlacementRequest request;
		request = PlacementRequest.placeFeature("bed_1_north");
		// ExactCenter is used so the bed's position is predictable for aligning the chest next to
		// it.
		request.atLocation(PlacementLocation.ExactCenter)
			.withSouthPadding(1)
			.applyTo(map.tileReservation, room);	
		
		// add chest for the player to store things
		PlacedItem bed = request.result.getFirst();
		MapPosition position;
		if (bed != null) {
			position = bed.position;
			// The bed's map position is converted to room-relative coordinates one tile east; a
			// bed at (12, 8) in a room at (10, 5) puts the chest at (3, 3).
			PlacementRequest.placeInteractableFeature("chest_1_north", "PlayerAccessStorage")
				.atLocation(position.x + 1 - (int) room.position.x, position.y - (int) room.position.y)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);
		} else {
			// ERROR - bed placement failed! Chest will not be placed aligned.
			PlacementRequest.placeInteractableFeature("chest_1_north", "PlayerAccessStorage")
				.atLocation(PlacementLocation.Center)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);
		}
		
		
		// add some stairs
		PlacementRequest.placeFeature("inn_stairs_special_down")
			.atLocation(PlacementLocation.SouthEdge)
			.withNorthPadding(1)
			.applyTo(map.tileReservation, room);
		
		
		// add 1 random object/station, or none.
		double roll = Utils.randDouble();
		// Each station has a 25% band and the cumulative thresholds reach 1.0, so any roll up to
		// 1.0 selects one of the four, each placed on the north edge.
		double study = .25;
		double cooking = study + .25;
		double workbench = cooking + .25;
		double brewing = workbench + .25;
		
		if (roll <= study) {
			PlacementRequest.placeFeature("study_bench_north")
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);
		} else if (roll <= cooking) {
			PlacementRequest.placeFeature("cooking_station_north")
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);	
		} else if (roll <= workbench) {
			PlacementRequest.placeFeature("workbench_station_north")
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);	
		} else if (roll <= brewing) {
			PlacementRequest.placeFeature("brewing_station_north")
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);	
		}

            // One table is placed on either the west or east edge, chosen at random, each with
            // padding toward the room's interior.
            PlacementRequest option1 = PlacementRequest.placeFeatureFull("table1x3_1")
                            .atLocation(PlacementLocation.WestEdge)
                            .withEastPadding(1);
            PlacementRequest option2 = PlacementRequest.placeFeatureFull("table1x3_1")
                            .atLocation(PlacementLocation.EastEdge)
                            .withWestPadding(1);

            PlacementBatch.placeRandomFeature()
                    .addOption(option1)
                    .addOption(option2)
                    .applyTo(map.tileReservation, room);
	}
}
