/*
 * Decorates temple hallway rooms that avoid doors, without a fountain and without a size
 * preference. Applying it reserves the tile in front of the door. Two independent .1 rolls can
 * then each place a lootable barrel fitted against the north side.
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

public class TempleHallwayNoSize extends RoomDecorator {

	private static final long serialVersionUID = 8058757297887085586L;

	public TempleHallwayNoSize() {
		super("temple_hallway_nosize");
		avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize() {
		// Returns null instead of a rolled MapSize, so this decorator states no preferred size of
		// its own.
		return null;
	}

	@Override
	public void _apply(MapGenContext map, 
					   MapRoom room, 
					   Params params) {

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

		if (Utils.roll(.1)){
			PlacementRequest.placeLootableFeature("barrel", "barrel")
						.atLocation(PlacementLocation.NorthFitted)
						.applyTo(map.tileReservation, room);
		}

		// This second independent roll means a room can end up with zero, one or two barrel
		// requests.
		if (Utils.roll(.1)){
			PlacementRequest.placeLootableFeature("barrel", "barrel")
						.atLocation(PlacementLocation.NorthFitted)
						.applyTo(map.tileReservation, room);
		}
	}
}
