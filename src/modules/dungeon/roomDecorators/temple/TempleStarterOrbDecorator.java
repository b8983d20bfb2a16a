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
 * Room with an orb in the middle and four wall pieces near its corners.
 */
public class TempleStarterOrbDecorator extends RoomDecorator {
	private static final long serialVersionUID = -2751873036896523559L;

	public TempleStarterOrbDecorator() {
		super("temple_starter_orb");
	}

	@Override
	public MapSize getPreferredSize() {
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
		
		// Corners sit at x 1 and width - 3, y 1 and height - 2: 1 and 6, 1 and 7 in a 9x9 room. They
		// stay off the edge tiles, so they never stand in front of a door.
		PlacementRequest.placeFeature("temple_wall_nw")
		.atLocation(new MapPosition(1,1))
		.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("temple_wall_ne")
		.atLocation(new MapPosition(room.size.width - 3, 1))
		.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("temple_wall_sw")
		.atLocation(new MapPosition(1, room.size.height - 2))
		.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("temple_wall_se")
		.atLocation(new MapPosition(room.size.width - 3, room.size.height - 2))
		.applyTo(map.tileReservation, room);
	}
}
