/*
 * Decorates an alchemist room. After the walkway is determined, it may fill a 2x2 corner with
 * wall, then places an alchemy shelf on the north side, a brewing station near the middle and
 * possibly barrels along the edges. Order matters because all three placements share one
 * tileReservation grid: the shelf gets first pick of the north wall and the barrels come last.
 */
package modules.dungeon.roomDecorators.dungeon;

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
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class Alchemist_Room extends RoomDecorator
{
	private static final long serialVersionUID = 2308774054487260380L;

	public Alchemist_Room()
	{
		super("Alchemist");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());
		
		//----------------------------
		//	small wall
		//----------------------------
		addCornerWall(map, room);
		
		placeAlchemistCupboard(map.tileReservation, room);
		
		placeBrewingStation(map.tileReservation, room);
		placeBarrels(map.tileReservation, room);

	}
	
	private void addCornerWall(MapGenContext map, MapRoom room)
	{
		// Rooms narrower than 6 keep their full floor. Otherwise the four room-relative tiles
		// (0,0), (0,1), (1,0) and (1,1) go to the inherited tryAddWalls.
		if(room.size.width < 6)
			return;
		
		ArrayList<MapPosition> wallTiles = new ArrayList<MapPosition>();
		wallTiles.add(new MapPosition(0,0));
		wallTiles.add(new MapPosition(0,1));
		wallTiles.add(new MapPosition(1,0));
		wallTiles.add(new MapPosition(1,1));
		
		tryAddWalls(map, room, wallTiles);
	}
	

	/**
	 * Makes up to three attempts, each a looser fit: exact center with no padding, then center
	 * with one tile on every side, then center with only north and south padding. It stops at the
	 * first success.
	 */
	private void placeBrewingStation(byte[][] tileReservation, MapRoom room)
	{
		boolean success = PlacementRequest.placeFeature("brewing_station_north")
				.atLocation(PlacementLocation.ExactCenter)
				.applyTo(tileReservation, room);
		
		if(success)
			return;
		
		success = PlacementRequest.placeFeature("brewing_station_north")
				.atLocation(PlacementLocation.Center)
				.withPadding(1)
				.applyTo(tileReservation, room);
		
		if(success)
			return;
	
		success = PlacementRequest.placeFeature("brewing_station_north")
				.atLocation(PlacementLocation.Center)
				.withNorthPadding(1)
				.withSouthPadding(1)
				.applyTo(tileReservation, room);	
	}
	
	private void placeBarrels(byte[][] tileReservation, MapRoom decoratedRoom)
	{
		if(Utils.roll(3))
			return;

		// getPossiblyBrokenBarrel is called once, so the request for every side uses the same
		// barrel feature.
		ArrayList<PlacementRequest> placements = PlacementRequest.northEastWestSouth(MapUtil.getPossiblyBrokenBarrel());
		FeaturePlacement.tryPlace(tileReservation, decoratedRoom, placements, 1);
	}

	private void placeAlchemistCupboard(byte[][] tileReservation, MapRoom decoratedRoom)
	{
		// The shelf is a PlaceableFeature that pairs the north-facing shelf feature with the
		// "alchemy_shelf" loot table from LootTableBank.
		ArrayList<PlacementRequest> placements = PlacementRequest.north(
			new PlaceableFeature(
				Feature.get("alchemy_shelf_north"), 
				LootTableBank.instance.get("alchemy_shelf")
			)
		);
		FeaturePlacement.tryPlace(tileReservation, decoratedRoom, placements, 2);
	}	
	
}
