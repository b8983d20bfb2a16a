package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

/**
 * 9x9 room with an orb in the middle and four fixed wall pieces.
 */
public class TempleStarterOrbDecorator extends RoomDecorator {
	private static final long serialVersionUID = -2751873036896523559L;

	public TempleStarterOrbDecorator() {
		super("temple_starter_orb");
	}

	@Override
	public MapSize getPreferredSize() {
		// The corner offsets below assume this 9x9 size. Change them together.
		return new MapSize(9, 9);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());
		
		// convert the center to room-local coordinates
		MapPosition center = room.getCenterMapPosition();
		// Placement positions here are room-local. For example, a center at map x 24 in a room
		// whose x1 is 20 becomes local x 4.
		center.x = (int) (center.x - room.x1());
		center.y = (int) (center.y - room.y1());

		PlacementRequest.placeFeature("temple_orb")
		.atLocation(center)
		.withSouthPadding(1)
		.applyTo(map.tileReservation, room);
		
		// Corners sit at x 1 and 6, y 1 and 7, one tile inside the 9x9 room.
		PlacementRequest.placeFeature("temple_wall_nw")
		.atLocation(new MapPosition(1,1))
		.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("temple_wall_ne")
		.atLocation(new MapPosition(6,1))
		.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("temple_wall_sw")
		.atLocation(new MapPosition(1,7))
		.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("temple_wall_se")
		.atLocation(new MapPosition(6,7))
		.applyTo(map.tileReservation, room);
	}
}
