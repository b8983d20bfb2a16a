/*
 * Decorates a grand gremlin hallway. After the door reservation and wall inset, rooms at least six
 * tiles on each side get walls across their middle and one small-item pass. The item table matches
 * the ordinary hallway's, but its non-crate weights are scaled by 0.6.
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
import dalrovel.map.MapArea;

public class GremlinStandardHallwayGrand extends RoomDecorator {

	private static final long serialVersionUID = 4236807524432147244L;

	public GremlinStandardHallwayGrand() {
		super("gremlin_standard_hallway_grand");		
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();		
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 2);
		MapGenUtil.insetWalls(map, room);

		// A room under six tiles on either side stops here, with no central walls and no items.
		if (room.size.width < 6 || room.size.height < 6)
			return;

		/* Fill the middle with walls, leaving a one tile walkway around it. */
		MapArea centerAreaPadding = room.mapArea().shrink(1);
		// centerArea is the room shrunk by 1 and then by 1 again, and tryAddWalls is applied only
		// to that inner area.
		MapArea centerArea = centerAreaPadding.shrink(1);
		map.tryAddWalls(centerArea);
		// Items are requested after the central walls have been added.
		placeSmallItems(map, room);
			
	}
	
	private void placeSmallItems(MapGenContext map, MapRoom room) {
		
		WeightedList<String> items = new WeightedList<String>();
		// With 0.6 the weights become 0.2, 0.072, 0.06, 0.048 and 0.048, totalling 0.428, so
		// crates carry almost half of the named weight.
		final double multiplier = 0.6;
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
