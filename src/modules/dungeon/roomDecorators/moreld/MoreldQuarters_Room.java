/*
 * Furnishes a living quarters room. Walkways come first, then a lootable random small bookshelf
 * and an alchemy shelf on the north edge, a bed and a brewing station at the center, and finally
 * an edge table from the shared RoomPatterns. Only the bed has a fallback; the other placement
 * results are not checked.
 */
package modules.dungeon.roomDecorators.moreld;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.roompattern.RoomPatterns;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;

public class MoreldQuarters_Room extends RoomDecorator
{
	private static final long serialVersionUID = -3677602864125491606L;
	
	public MoreldQuarters_Room()
	{
		super("moreld_quarters");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea(), true);
		
		// == Loot-able bookshelf
		PlacementRequest.placeLootableFeature(MapUtil.getRandomSmallBookshelf(), "morelds_bookshelf")
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1) // don't make it right against the wall
				.applyTo(map.tileReservation, room);
		
		// == Alchemy shelf
		PlacementRequest.placeLootableFeature("alchemy_shelf_north", "alchemy_shelf")
			.atLocation(PlacementLocation.NorthEdge)
			.withSouthPadding(1) // don't make it right against the wall
			.applyTo(map.tileReservation, room);
		
		// == Bed
		boolean success = PlacementRequest.placeFeature("bed_1_north")
			.atLocation(PlacementLocation.Center)
			.withPadding(1)
			.applyTo(map.tileReservation, room);
		
		// The retry drops the padding of 1 so the bed can still fit where the padded request found
		// no room.
		if (!success)
		{
			PlacementRequest.placeFeature("bed_1_north")
				.atLocation(PlacementLocation.Center)
				.applyTo(map.tileReservation, room);
		}
		
		// == Crafting
		PlacementRequest.placeFeature("brewing_station_north")
			.atLocation(PlacementLocation.Center)
			.withPadding(1)
			.applyTo(map.tileReservation, room);
		
		// The edge table comes last, so it only uses tiles still unreserved after every feature
		// above.
		RoomPatterns.PlaceEdgeTable._apply(map, room);
	}
}
