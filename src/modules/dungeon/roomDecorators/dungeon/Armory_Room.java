/*
 * Furnishes an armory. After the walkway is determined, it places a weapon rack, then training
 * dummies, tables and archery targets (each doubled in large rooms), then barrels and a closet.
 * Every step applies requests to the same map.tileReservation grid, so earlier steps get first
 * pick of space; the weapon rack runs first and has the north edge to itself. Only the archery
 * target step looks at a placement result.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class Armory_Room extends RoomDecorator
{	
	private static final long serialVersionUID = -8045843432673945500L;

	public Armory_Room()
	{
		super("Armory");
	}
	
	@Override
	public MapSize getPreferredSize()
	{
		// Width and height come from separate random draws with the bounds 6,9 and 5,8.
		return new MapSize(Utils.randInt(6, 9), Utils.randInt(5, 8));
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());
		
		// The large-room test below needs width 9 or more and height 8 or more. A 9x8 room gets
		// two dummies, two table batches and two targets, while an 8x8 room gets one of each.
		placeWeaponRack(map, room);
		placeTrainingDummy(map, room);
		//	place a 2nd if big enough
		if(room.size.width > 8 && room.size.height > 7)
			placeTrainingDummy(map, room);
		
		placeTables(map, room);
		//	place a 2nd if big enough
		if(room.size.width > 8 && room.size.height > 7)
			placeTables(map, room);
		
		placeArcheryTarget(map, room);
		//	place a 2nd if big enough
		if(room.size.width > 8 && room.size.height > 7)
			placeArcheryTarget(map, room);
		
		placeBarrels(map, room);
		placeBedroomCloset(map, room);
		
	}
	
	/**
	 * Four lootable barrel requests, one per edge, each with one free tile toward the interior and
	 * all using the "armory_barrel" loot id. randInt(1,3) gives the count passed to the batch.
	 */
	private void placeBarrels(MapGenContext map, MapRoom room)
	{
		PlacementRequest north = PlacementRequest
				.placeLootableFeature("barrel", "armory_barrel")
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1);
				
		PlacementRequest east = PlacementRequest
				.placeLootableFeature("barrel", "armory_barrel")
				.atLocation(PlacementLocation.EastEdge)
				.withWestPadding(1);
		
		PlacementRequest south = PlacementRequest
				.placeLootableFeature("barrel", "armory_barrel")
				.atLocation(PlacementLocation.SouthEdge)
				.withNorthPadding(1);
		
		PlacementRequest west = PlacementRequest
				.placeLootableFeature("barrel", "armory_barrel")
				.atLocation(PlacementLocation.WestEdge)
				.withEastPadding(1);
		
		int barrelCount = Utils.randInt(1,3);
				
		PlacementBatch
			.placeRandomFeature()
			.addOption(north)
			.addOption(east)
			.addOption(west)
			.addOption(south)
			.applyTo(map.tileReservation, room, barrelCount);
	}
	
	/**
	 * East and west tables use the 1x3 feature, north and center the 3x1 one, and the batch picks
	 * among these four options.
	 */
	private void placeTables(MapGenContext map, MapRoom room)
	{
		PlacementRequest east = PlacementRequest
				.placeFeature("table1x3_1")
				.atLocation(PlacementLocation.EastEdge)
				.withWestPadding(1);
				
		PlacementRequest west = PlacementRequest
				.placeFeature("table1x3_1")
				.atLocation(PlacementLocation.WestEdge)
				.withEastPadding(1);
		
		PlacementRequest north = PlacementRequest
				.placeFeature("table3x1_1")
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1);
		
		PlacementRequest center = PlacementRequest
				.placeFeature("table3x1_1")
				.atLocation(PlacementLocation.Center)
				.withEastPadding(1)
				.withWestPadding(1)
				.withNorthPadding(1)
				.withSouthPadding(1);
				
		PlacementBatch
			.placeRandomFeature()
			.addOption(east)
			.addOption(west)
			.addOption(north)
			.addOption(center)
			.applyTo(map.tileReservation, room);
	}
	
	/**
	 * Offers the dummy either on the north edge with side and south padding, or in the center with
	 * one free tile all round.
	 */
	private void placeTrainingDummy(MapGenContext map, MapRoom room)
	{
		PlacementRequest north = PlacementRequest
				.placeFeature("trainingdummy_1_north")
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1)
				.withEastPadding(1)
				.withWestPadding(1);				
		
		PlacementRequest center = PlacementRequest
				.placeFeature("trainingdummy_1_north")
				.atLocation(PlacementLocation.Center)
				.withPadding(1);
		
		PlacementBatch
			.placeRandomFeature()
			.addOption(north)
			.addOption(center)
			.applyTo(map.tileReservation, room);
	}
	
	/**
	 * A lootable rack with the "weaponrack" loot id on the north edge, with one tile kept clear to
	 * the south.
	 */
	private void placeWeaponRack(MapGenContext map, MapRoom room)
	{
		PlacementRequest
				.placeLootableFeature("weaponrack_1_north", "weaponrack")
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);
	}
	
	/**
	 * First asks for five clear tiles south of the target on the north edge, plus one on each
	 * side. If that fails, it retries with only two tiles south and no side padding, and ignores
	 * that outcome.
	 */
	private void placeArcheryTarget(MapGenContext map, MapRoom room)
	{
		boolean success = PlacementRequest.placeFeature("archerytarget_1_north")
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(5)
				.withEastPadding(1)
				.withWestPadding(1)
				.applyTo(map.tileReservation, room);
				
		if(!success)
		{
			PlacementRequest.placeFeature("archerytarget_1_north")
					.atLocation(PlacementLocation.NorthEdge)
					.withSouthPadding(2)
					.applyTo(map.tileReservation, room);
		}	
	}

	/**
	 * A lootable closet against the west or east wall, using the feature that faces inward and the
	 * "bedroom_closet" loot id.
	 */
	private void placeBedroomCloset(MapGenContext map, MapRoom room)
	{
		PlacementRequest west = PlacementRequest
				.placeLootableFeature("cupboard_1_west", "bedroom_closet")
				.atLocation(PlacementLocation.WestEdge)
				.withEastPadding(1);
		
		PlacementRequest east = PlacementRequest
				.placeLootableFeature("cupboard_1_east", "bedroom_closet")
				.atLocation(PlacementLocation.EastEdge)
				.withWestPadding(1);
		
		PlacementBatch
			.placeRandomFeature()
			.addOption(west)
			.addOption(east)
			.applyTo(map.tileReservation, room);
	}
}
