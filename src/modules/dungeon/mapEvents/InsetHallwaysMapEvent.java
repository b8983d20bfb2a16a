/*
 * Runs over map.hallways once, sharing one RoomWalkwayCalculator, and leaves any hallway with a
 * non-null decoratorKey unchanged. For each remaining hallway, both steps work on that hallway's
 * map area, and the door reservation is made before the walls are inset.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.data.dungeonRoomPlacements.RoomPackage;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;

import java.util.ArrayList;

// Insets the walls of undecorated hallways and reserves the tiles in front of their doors.
public class InsetHallwaysMapEvent extends MapgenEvent {
	private static final long serialVersionUID = 8794282903139494369L;

	private RoomPackage roomPackage;

	public InsetHallwaysMapEvent() {
		super("InsetHallways");
	}

	@Override
	public MapgenEvent create(Params params) {
		// No parameters are read, so every instance created here behaves the same.
		InsetHallwaysMapEvent copy = new InsetHallwaysMapEvent();
		return copy;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		ArrayList<MapRoom> hallways = map.hallways;
		RoomWalkwayCalculator roomWalkwayCalculator= new RoomWalkwayCalculator();
		for (MapRoom hallway : hallways) {
			if (hallway.decoratorKey != null) continue;
			// The reservation runs on the hallway's area before insetWalls changes its walls.
			roomWalkwayCalculator.reserveTileInFrontOfDoor(map, hallway.mapArea(), 2);
			MapGenUtil.insetWalls(map, hallway.mapArea(), true);
		}
	}


}
