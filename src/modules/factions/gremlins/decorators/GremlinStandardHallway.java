/*
 * Decorates an ordinary gremlin hallway. It reserves the tile in front of the door and insets the
 * walls, then makes one small-item pass, plus a second on a 10% roll, and ends with two
 * independent skull pile rolls. It keeps the inherited preferred size and uses the same item
 * branches as the standard gremlin room, with the non-crate weights scaled down.
 */
package modules.factions.gremlins.decorators;

import dot.Logger;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.WeightedList;

public class GremlinStandardHallway extends RoomDecorator {

	private static final long serialVersionUID = -7645305120578942163L;

	public GremlinStandardHallway() {
		super("gremlin_standard_hallway");		
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();		
		// The door reservation and the wall inset come before every item request below.
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 2);
		MapGenUtil.insetWalls(map, room);
		
		placeSmallItems(map, room);
		if (Utils.roll(0.1))
			placeSmallItems(map, room);
		placeSkullPiles(map, room);
			
	}
	
	private void placeSkullPiles(MapGenContext map, MapRoom room) {
		
		if (Utils.roll(0.1)) {
			PlacementRequest.placeFeature("gremlin_skullpile_small")
				.placeMany(1, 2)
				.applyTo(map.tileReservation, room);
		}
		if (Utils.roll(0.1)) {
			PlacementRequest.placeFeature("gremlin_skullpile_large")
				.applyTo(map.tileReservation, room);
		}
		
	}
	
	private void placeSmallItems(MapGenContext map, MapRoom room) {
		
		WeightedList<String> items = new WeightedList<String>();
		// Only the four non-crate weights are scaled by 0.8; crates stay at 0.2. The weights
		// become 0.2, 0.096, 0.08, 0.064 and 0.064, totalling 0.504.
		final double multiplier = 0.8;
		items.add("crates", 0.2);
		items.add("mushrooms", 0.12 * multiplier);
		items.add("beds", 0.10 * multiplier);
		items.add("bench", 0.08 * multiplier);
		items.add("meat", 0.08 * multiplier);
		items.addNullRemainder();
		
		String select = items.select();
		// A null selection ends the pass with nothing placed.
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
			// The coin flip zeroes the padding on either the east or the west side, leaving one
			// tile of padding on the other.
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

}
