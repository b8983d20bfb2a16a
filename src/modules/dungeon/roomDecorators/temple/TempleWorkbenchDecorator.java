package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.map.MapSize;

/**
 * Sizes and decorates the room by running the templeWorkbench script, and sets the inherited
 * avoidDoors flag in the constructor.
 */
public class TempleWorkbenchDecorator extends RoomDecorator {
	private static final long serialVersionUID = 2953177138688782621L;

	public TempleWorkbenchDecorator() {
		super("temple_workbench");
		avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize() {
		// Both methods name the same script path, and it must stay in step so the size fits the
		// layout.
		return MapUtil.executeRoomScriptGetSize("/modules/dungeon/data/rooms/templeWorkbench.bsh");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		MapUtil.executeRoomScript("/modules/dungeon/data/rooms/templeWorkbench.bsh", map, room);
	}
}
