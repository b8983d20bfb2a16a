/*
 * Decorates a temple room with a single fountain. The preferred size is rolled per side. When the
 * decorator is applied, it reserves the tile in front of the door and then places the fountain
 * pattern at the exact center of the room.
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

public class TempleFountainDecorator extends RoomDecorator {

	private static final long serialVersionUID = -2342977352528374940L;

	public TempleFountainDecorator() {
		super("temple_fountain");

	}

	@Override
	public MapSize getPreferredSize() {
		// Width and height are each drawn independently from Utils.randInt(6, 8), so the room need
		// not be square.
		int width  = Utils.randInt(6, 8);
		int height = Utils.randInt(6, 8);
		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, 
					   MapRoom room, 
					   Params params) {

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		// This runs before the placement below, so the fountain is placed against a reservation
		// that already holds the door tile.
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

		PlacementRequest.placePattern("fountain")
					.atLocation(PlacementLocation.ExactCenter)
					.withNorthPadding(0)
					.applyTo(map.tileReservation, room);
	}
}
