/*
 * Decorates small temple hallway rooms, with avoidDoors set true. The preferred size is rolled per
 * side from 4 to 6. Applying the decorator first reserves the door tile. A .1 roll can then place
 * a centered fountain and end the method; otherwise two separate .1 rolls can each add a lootable
 * barrel fitted to the north.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class TempleHallway extends RoomDecorator {

	private static final long serialVersionUID = 8058757297887085586L;

	public TempleHallway() {
		super("temple_hallway");
		avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize() {
		int width  = Utils.randInt(4, 6);
		int height = Utils.randInt(4, 6);
		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, 
					   MapRoom room, 
					   Params params) {

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

		// The fountain is checked first. When this roll succeeds, nothing else is placed.
		if (Utils.roll(.1)){

			PlacementRequest.placePattern("fountain")
						.atLocation(PlacementLocation.ExactCenter)
						.withNorthPadding(0)
						.applyTo(map.tileReservation, room);
			// Returning here makes the fountain exclusive, so a fountain hallway never gets
			// barrels.
			return;
		}

		// The two barrel rolls below are independent, so zero, one or two barrel requests can be
		// made. Both are reached only when the fountain roll failed.
		if (Utils.roll(.1)){
			PlacementRequest.placeLootableFeature("barrel", "barrel")
						.atLocation(PlacementLocation.NorthFitted)
						.applyTo(map.tileReservation, room);
		}

		if (Utils.roll(.1)){
			PlacementRequest.placeLootableFeature("barrel", "barrel")
						.atLocation(PlacementLocation.NorthFitted)
						.applyTo(map.tileReservation, room);
		}
	}
 }
