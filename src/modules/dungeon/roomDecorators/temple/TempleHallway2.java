/*
 * Decorates temple hallway rooms the same way as the plain hallway, with a lower fountain chance.
 * It rolls a size of 4 to 6 per side and reserves the door tile. A .04 roll can place a centered
 * fountain and stop there; otherwise two independent .1 rolls can each add a north-fitted lootable
 * barrel.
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

public class TempleHallway2 extends RoomDecorator {

	private static final long serialVersionUID = 8058757297887085586L;

	public TempleHallway2() {
		super("temple_hallway2");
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

		// With .04, the fountain branch is taken less often than the .1 used by TempleHallway.
		if (Utils.roll(.04)){

			PlacementRequest.placePattern("fountain")
						.atLocation(PlacementLocation.ExactCenter)
						.withNorthPadding(0)
						.applyTo(map.tileReservation, room);
			// This early return keeps barrels out of any room that received the fountain.
			return;
		}

		if (Utils.roll(.1)){
			PlacementRequest.placeLootableFeature("barrel", "barrel")
						.atLocation(PlacementLocation.NorthFitted)
						.applyTo(map.tileReservation, room);
		}

		// This is a second, separate roll, so a room can request two barrels. Each request is sent
		// with NorthFitted and no padding.
		if (Utils.roll(.1)){
			PlacementRequest.placeLootableFeature("barrel", "barrel")
						.atLocation(PlacementLocation.NorthFitted)
						.applyTo(map.tileReservation, room);
		}
	}
}
