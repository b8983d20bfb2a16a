/*
 * Furnishes a crypt visitor room. It reserves the tile in front of the door and carves a cave-in,
 * then runs four furniture groups (tables, statue columns, benches, reading furniture) in one of
 * four random orders. After that it may add wall torches, then adds debris and finally a carpet.
 * Every helper applies its requests against the shared map.tileReservation grid, so the group that
 * runs first has the most free space and later groups may place nothing. Helpers report nothing
 * back to _apply; a failed placement simply leaves that piece out.
 */
package modules.dungeon.roomDecorators.crypt;

import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.BookShelves2_Dark_Placeable_FeaturePattern;
import dot.mapgen3.patterns.BookShelvesLine2_Dark_Placeable_FeaturePattern;
import dot.mapgen3.patterns.SatuesColumns1_PlaceableFeaturePattern;
import dot.mapgen3.patterns.SatuesColumns2_PlaceableFeaturePattern;
import dot.mapgen3.patterns.Tables1_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Tables2_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Tables3_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Tables4_Stool_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Tables5_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Tables6_Stool_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Tables7_Stool_Placeable_FeaturePattern;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class VisitorArea_Room extends RoomDecorator
{
	private static final long serialVersionUID = -5115063555021970561L;

	public VisitorArea_Room()
	{
		super("VisitorArea");
		avoidDoors = true;
	}
	
	@Override
	public MapSize getPreferredSize()
	{
		// Width and height are drawn separately, with the bounds 7,12 for width and 6,10 for
		// height.
		return new MapSize(Utils.randInt(7, 12), Utils.randInt(6, 10));
	}
	
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		// Done before any furniture is placed, so the door tile is reserved before the other
		// placements check the grid.
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

		//--------------------------------------------------
		//	slightly reduce the room shape
		//--------------------------------------------------
		MapUtil.placeCaveIn(map, room, 0.25);
		
		// Changing the group order changes which kind of furniture claims space first: case 1
		// starts with tables, case 3 with statue columns and case 4 with reading furniture.
		switch (Utils.randInt(1, 4))
		{
		case 1:
			placeTables(map, room);
			placeStatuesColumns(map, room);
			placeBenches(map, room);
			placeReading(map, room);
			break;
		case 2:
			placeBenches(map, room);
			placeReading(map, room);
			placeTables(map, room);
			placeStatuesColumns(map, room);
			break;
		case 3:
			placeStatuesColumns(map, room);
			placeTables(map, room);
			placeReading(map, room);
			placeBenches(map, room);
			break;
		case 4:
			placeReading(map, room);
			placeBenches(map, room);
			placeStatuesColumns(map, room);
			placeTables(map, room);
			break;
			
		}
		
		
		//----------------------------
		//	add some walltorches
		//----------------------------
		if(Utils.roll(0.5))
			MapUtil.placeWalltorches(map, room);

		MapUtil.placeDebris(map, room);
  
		// The carpet is tried only after all furniture and debris have been placed.
		placeCarpet(map, room);
		
	}
	
	
	/**
	 * Three independent 0.4 rolls, so any mix of study bench, north-edge shelf and center shelves
	 * can appear, including none of them.
	 */
	private void placeReading(MapGenContext map, MapRoom mapRoom)
	{
		if(Utils.roll(0.4))
			placeStudyBench(map, mapRoom);
		if(Utils.roll(0.4))
			placeNorthEdgeBookShelf(map, mapRoom);
		if(Utils.roll(0.4))
			placeCenterBookShelves(map, mapRoom);
		
	}
	
		
	
	/**
	 * Builds one bench request per edge plus a center request, and hands all five to a single
	 * random-feature batch. Edge benches keep one free tile toward the room interior; the center
	 * bench keeps one on every side.
	 */
	private void placeBenches(MapGenContext map, MapRoom mapRoom)
	{
		PlacementRequest east = PlacementRequest
				.placeFeature("darkwood_bench_west")
				.atLocation(PlacementLocation.EastEdge)
				.withWestPadding(1);

		PlacementRequest west = PlacementRequest
				.placeFeature("darkwood_bench_west")
				.atLocation(PlacementLocation.WestEdge)
				.withEastPadding(1);

		PlacementRequest north = PlacementRequest
				.placeFeature("darkwood_bench_north")
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1);
		
		PlacementRequest south = PlacementRequest
				.placeFeature("darkwood_bench_south")
				.atLocation(PlacementLocation.SouthEdge)
				.withNorthPadding(1);
		
		PlacementRequest center = PlacementRequest
				.placeFeature("darkwood_bench_south")
				.atLocation(PlacementLocation.Center)
				.withEastPadding(1)
				.withWestPadding(1)
				.withNorthPadding(1)
				.withSouthPadding(1);

		// A coin flip swaps the center bench from the south-facing feature to the north-facing
		// one.
		if(Utils.roll(0.5))
		{			
			center = PlacementRequest
					.placeFeature("darkwood_bench_north")
					.atLocation(PlacementLocation.Center)
					.withEastPadding(1)
					.withWestPadding(1)
					.withNorthPadding(1)
					.withSouthPadding(1);
		}
		
		PlacementBatch
			.placeRandomFeature()
			.addOption(west)
			.addOption(east)
			.addOption(south)
			.addOption(north)
			.addOption(center)
			.applyTo(map.tileReservation, mapRoom);
		
	}
	

	/**
	 * Tries up to six times to place a carpet at the center and stops at the first success; if all
	 * six attempts fail, the room gets no carpet.
	 */
	private void placeCarpet(MapGenContext map, MapRoom mapRoom)
	{
		for(int x=0; x<6; x++)
		{
			// getCarpet is called on each attempt, so successive attempts can switch between the
			// plain and worn variants.
			boolean success = PlacementRequest
					.placeFeature(getCarpet())
					.atLocation(PlacementLocation.Center)
					.applyTo(map.tileReservation, mapRoom);
			
			if (success)
				return;
		}		
	}
	
	private static String getCarpet()
	{
		String thisCarpet = "desertcrypt_bigcarpet";
		float featureRoll = Utils.randFloat();
		// The worn carpet is chosen when the float roll is below 0.5; otherwise the plain one is
		// kept.
		if (featureRoll < 0.5)
		{
			thisCarpet = "desertcrypt_bigcarpet_worn";
		}
		return thisCarpet;
	}	
	
	/**
	 * Queues two copies of each of the seven table patterns (14 requests), all centered with one
	 * tile of padding, then shuffles them and applies them in turn.
	 */
	private void placeTables(MapGenContext map, MapRoom mapRoom)
	{
		ArrayList<PlacementRequest> Placements = new ArrayList<PlacementRequest>();
		for(int x=0; x<2; x++)
		Placements.add(
			PlacementRequest
				.placePattern(new Tables1_Placeable_FeaturePattern("darkwood"))			
				.atLocation(PlacementLocation.Center) 
				.withPadding(1)
			);		

		for(int x=0; x<2; x++)
		Placements.add(
			PlacementRequest
				.placePattern(new Tables2_Placeable_FeaturePattern("darkwood"))			
				.atLocation(PlacementLocation.Center) 
				.withPadding(1)
			);

		for(int x=0; x<2; x++)
		Placements.add(
			PlacementRequest
				.placePattern(new Tables3_Placeable_FeaturePattern("darkwood"))			
				.atLocation(PlacementLocation.Center) 
				.withPadding(1)
			);

		for(int x=0; x<2; x++)
		Placements.add(
			PlacementRequest
				.placePattern(new Tables4_Stool_Placeable_FeaturePattern("darkwood", "darkwood_stool_01"))			
				.atLocation(PlacementLocation.Center) 
				.withPadding(1)
			);

		for(int x=0; x<2; x++)
		Placements.add(
			PlacementRequest
				.placePattern(new Tables5_Placeable_FeaturePattern("darkwood"))			
				.atLocation(PlacementLocation.Center) 
				.withPadding(1)
			);

		for(int x=0; x<2; x++)
		Placements.add(
			PlacementRequest
				.placePattern(new Tables6_Stool_Placeable_FeaturePattern("darkwood", "darkwood_stool_02"))			
				.atLocation(PlacementLocation.Center) 
				.withPadding(1)
			);

		for(int x=0; x<2; x++)
		Placements.add(
			PlacementRequest
				.placePattern(new Tables7_Stool_Placeable_FeaturePattern("darkwood", "darkwood_stool_02"))			
				.atLocation(PlacementLocation.Center) 
				.withPadding(1)
			);
		
		boolean success = false;
		
		// fails counts failures in total, not in a row, and successes never reset it. With results
		// fail, success, fail, the loop stops after the third request and skips the rest.
		int fails = 0;
		Utils.shuffle(Placements);
		for(PlacementRequest Placement : Placements)
		{		
			success = Placement.applyTo(map.tileReservation, mapRoom);
			if (!success)
				fails ++;
			
			if (fails >= 2)
				break;				
		}		
	}
	
	
	
	/**
	 * Falls back through three options: the second column pattern on the north edge, then the
	 * first, and, only if both fail, up to two single statues near the center.
	 */
	private void placeStatuesColumns(MapGenContext map, MapRoom mapRoom)
	{
		boolean success = PlacementRequest
				.placePattern(new SatuesColumns2_PlaceableFeaturePattern())
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, mapRoom);
		
		if(!success)
		{
			success = PlacementRequest
					.placePattern(new SatuesColumns1_PlaceableFeaturePattern())
					.atLocation(PlacementLocation.NorthEdge)
					.withSouthPadding(1)
					.applyTo(map.tileReservation, mapRoom);
		}
		if (!success)
		{
			// Each pass draws a new statue from MapUtil.getStatue. The loop quits at the first
			// statue that fails, so zero, one or two are placed.
			for(int x=0; x<2; x++)
			{
				success = PlacementRequest
						.placeFeature(MapUtil.getStatue())
						.atLocation(PlacementLocation.Center)
						.withPadding(1)
						.applyTo(map.tileReservation, mapRoom);

				if(!success)
					break;
			}
		}
	}
	
		
	/**
	 * Puts the study bench on the north edge with one free tile to the west, east and south; the
	 * result is not checked.
	 */
	private void placeStudyBench(MapGenContext map, MapRoom room)
	{
		PlacementRequest
		.placeFeature("study_bench_north")
		.atLocation(PlacementLocation.NorthEdge)
		.withWestPadding(1)
		.withEastPadding(1)
		.withSouthPadding(1)
		.applyTo(map.tileReservation, room);
		
	}
	
	/**
	 * Tries the block shelf pattern first and the line pattern only if that fails. Both use the
	 * same shelf feature and loot id, one tile of padding, and then a south padding of 2.
	 */
	private void placeCenterBookShelves(MapGenContext map, MapRoom mapRoom)
	{
		Feature shelf = Feature.get("crypt_bookshelf");
		boolean success = PlacementRequest
				.placePattern(new BookShelves2_Dark_Placeable_FeaturePattern(shelf, "desert_crypt_bookshelf"))
				.atLocation(PlacementLocation.Center)
				.withPadding(1)
				.withSouthPadding(2)
				.applyTo(map.tileReservation, mapRoom);

		if (success)
			return;

		PlacementRequest
				.placePattern(new BookShelvesLine2_Dark_Placeable_FeaturePattern(shelf, "desert_crypt_bookshelf"))
				.atLocation(PlacementLocation.Center)
				.withPadding(1)
				.withSouthPadding(2)
				.applyTo(map.tileReservation, mapRoom);
	}	

	
	/**
	 * A single lootable shelf against the north edge, with one tile kept clear to the south.
	 */
	private void placeNorthEdgeBookShelf(MapGenContext map, MapRoom mapRoom)
	{
		PlacementRequest
				.placeLootableFeature("crypt_bookshelf", "desert_crypt_bookshelf")
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, mapRoom);
		
	}	

}
