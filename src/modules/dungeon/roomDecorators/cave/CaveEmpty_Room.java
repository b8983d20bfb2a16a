/*
 * Decorates a cave room that holds no loot chest: its walkway is determined first, then a low-odds
 * roll may add a padded barrel and a much rarer roll may add a crystal placed with preferred
 * adjacency. Each placement is confined to the room area and reserves its tiles in the shared
 * map.tileReservation grid.
 */
package modules.dungeon.roomDecorators.cave;

import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen4.PlacementRequest2;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;

public class CaveEmpty_Room extends RoomDecorator {

	private static final long serialVersionUID = -3454624643938173830L;

	public CaveEmpty_Room() {
		super("cave_empty");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		MapArea roomArea = room.mapArea();

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		// The walkway is determined before any feature claims tiles, as in every cave decorator
		// here.
		roomWalkwayCalculator.determineWalkway(map, roomArea);

		// The barrel and crystal rolls are independent, so a room can get both, one or neither.
		if (Utils.roll(.1)) {
			PlacementRequest2.placeFeature("barrel", "barrel")
					.withAreaRestriction(roomArea)
					.withPadding(1)
					.applyTo(map)
					.reserveSpace(map.tileReservation);
		}
		
		if (Utils.roll(.01)) {
			PlacementRequest2.placeFeature("crystal")
					.withAreaRestriction(roomArea)
					.withPreferredAdjacency(1)
					.applyTo(map)
					.reserveSpace(map.tileReservation, 1);
		}
	}

}
