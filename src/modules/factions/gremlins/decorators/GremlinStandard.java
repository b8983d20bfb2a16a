/*
 * Decorates an ordinary gremlin room of 6 to 10 by 6 to 9 tiles. After reserving the door tile and
 * insetting the walls, it may dig pits in larger rooms, then draws at most one large item from a
 * weighted table. It then draws small items from a second table, adding a second draw on a 10%
 * roll, and finally rolls for skull piles. Each item table includes a null outcome, which places
 * nothing.
 */
package modules.factions.gremlins.decorators;

import dot.Logger;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.WeightedList;
import dalrovel.map.MapArea;
import dalrovel.map.MapSize;

public class GremlinStandard extends RoomDecorator {

	private static final long serialVersionUID = -5151063604175361023L;

	@Override
	public MapSize getPreferredSize() {
		// The largest size, 10 + 9 = 19, clears the pit check's threshold of 17, but the smallest
		// rooms do not.
		int width = Utils.randInt(6, 10);
		int height = Utils.randInt(6,9);
		return new MapSize(width,height);
	}

	public GremlinStandard() {
		super("gremlin_standard");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();		
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 2);
		MapGenUtil.insetWalls(map, room);
		

		// Pit, large item and small items run in this order, so each later request is placed after
		// the earlier ones have taken their tiles.
		placePit(map, room);
		placeLargeItem(map, room);
		placeSmallItems(map, room);
		if (Utils.roll(0.1))
			placeSmallItems(map, room);
		placeSkullPiles(map, room);
		
	}

	private void placePit(MapGenContext map, MapRoom room) {
		// Rooms whose width plus height is under 17 get no pit: an 8x8 room (16) is skipped, a 9x8
		// room (17) goes on.
		if (room.size.width + room.size.height < 17)
			return;
		// Even in a room large enough for pits, the pits are skipped whenever roll(0.6) comes up
		// true.
		if (Utils.roll(0.6))
			return;
		
		// Pits are kept one tile in from the room edge. One or two are placed, each as a separate
		// random placement in the same area.
		MapArea pitArea = room.mapArea().shrink(1);
		byte caveGreenPit = 18;
			
		int pitPlacements = Utils.randInt(1, 2);
		for (int x = 0; x < pitPlacements; x++) {
			MapUtil.placeRandomPit(map, pitArea, caveGreenPit);
		}
		
	}
	
	private void placeSkullPiles(MapGenContext map, MapRoom room) {
		
		// The two skull pile kinds roll independently at 0.1 each, so a room can get both, either
		// or neither.
		if (Utils.roll(0.1)) 
			PlacementRequest.placeFeature("gremlin_skullpile_small")
				.placeMany(1, 2)
				.applyTo(map.tileReservation, room);
		
		if (Utils.roll(0.1))
			PlacementRequest.placeFeature("gremlin_skullpile_large")
				.applyTo(map.tileReservation, room);
		
	}
	
	private void placeSmallItems(MapGenContext map, MapRoom room) {
		// The named weights total 0.58 (0.2 + 0.12 + 0.10 + 0.08 + 0.08). When select returns
		// null, the method returns before placing anything.
		WeightedList<String> smallItems = new WeightedList<String>();
		smallItems.add("crates", 0.2);
		smallItems.add("mushrooms", 0.12);
		smallItems.add("beds", 0.10);
		smallItems.add("bench", 0.08);
		smallItems.add("meat", 0.08);
		smallItems.addNullRemainder();
		
		String select = smallItems.select();
		if (select == null)
			return;
		
		if (select.equals("crates")) {
			// One or two crates, replaced by three on a separate 10% roll.
			int count = Utils.randInt(1, 2);
			if (Utils.roll(0.1))
				count = 3;
			GremlinDecoratorUtil.placeCrates(map, room, count);
		}
		else if (select.equals("mushrooms")) {
			PlacementRequest.placeFeature("stinkhorn")
				.placeMany(1, 3)
				.applyTo(map.tileReservation, room);
		}
		else if (select.equals("beds")) {
			PlacementRequest.placeFeature("gremlin_haybed")
				.placeMany(1, 2)
				.withEastPadding(1)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);
		}
		else if (select.equals("bench")) {
			int eastPadding = 1;
			int westPadding = 1;
			// The coin flip zeroes the padding on either the east or the west side, so the bench
			// gets one tile of padding on one side, none on the other, and one to the south.
			if (Utils.randBoolean())
				eastPadding = 0;
			else
				westPadding = 0;
			PlacementRequest.placeFeature("gremlin_bench")
				.withSouthPadding(1)
				.withEastPadding(eastPadding)
				.withWestPadding(westPadding)
				.applyTo(map.tileReservation, room);
		}
		else if (select.equals("meat")) {
			PlacementRequest.placeLootableFeature("gremlin_meatpile", "gremlin_meatpile")
				.placeMany(1, 2)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);
		}
		else
			Logger.information("Unrecognized placement request " + select);
		
	}
	
	private void placeLargeItem(MapGenContext map, MapRoom room) {

		WeightedList<String> largeItems = new WeightedList<String>();
		largeItems.add("well", 0.10);
		largeItems.add("shelf", 0.08);
		// The barrier is a candidate only when area() exceeds 40: a 6x7 room (42) can draw it, a
		// 6x6 room (36) cannot.
		if (room.area() > 40)
			largeItems.add("barrier", 0.10);
		largeItems.add("statue", 0.05);
		largeItems.addNullRemainder();

		
		String select = largeItems.select();
		if (select == null)
			return;

		if (select.equals("well")) {
			PlacementRequest.placeFeature("gremlin_well")
				.withPadding(1)
				.applyTo(map.tileReservation, room);
		} 
		else if (select.equals("shelf")) {
			PlacementRequest.placeLootableFeature("gremlin_potion_shelf", "gremlin_potion_shelf")
				.withPadding(1)
				.applyTo(map.tileReservation, room);
		}
		else if (select.equals("barrier")) {
			PlacementRequest.placeFeature("gremlin_spikebarrier_horizontal")
				.withWestPadding(1)
				.withSouthPadding(1)
				.withNorthPadding(1)
				.placeMany(1, 2)
				.applyTo(map.tileReservation, room);
		}
		else if (select.equals("statue")) {
			PlacementRequest.placeFeature("gremlin_statue")
				.atLocation(PlacementLocation.ExactCenter)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, room);
		}
		else
			Logger.information("Unrecognized placement request " + select);
		
	}
	
}
