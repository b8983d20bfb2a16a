/*
 * Fixed 9x9 entry room with enemy spawns turned off. It reserves two tiles in front of the door
 * and places the main up stairs at the exact center. Inner walls are added last, after the walkway
 * and stairs hold their tiles.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class TempleEntryStairsUpDecorator extends RoomDecorator {

	private static final long serialVersionUID = -2746664828538089796L;

	public TempleEntryStairsUpDecorator() {
		super("temple_entry_stairsup");
		this.allowEnemySpawns = false;
	}

	@Override
	public MapSize getPreferredSize() {
		return new MapSize(9, 9);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {		
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserve2TilesInFrontOfDoor(map, room.mapArea());		
		PlacementRequest.placeFeature("main_stairs_up").atLocation(PlacementLocation.ExactCenter).applyTo(map.tileReservation, room);		
		MapUtil.addRoomInsideWalls(map, room);
	}
}
