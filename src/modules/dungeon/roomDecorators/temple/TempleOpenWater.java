/*
 * Sizes and decorates the room by running a single room script, and sets the inherited avoidDoors
 * flag in the constructor.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class TempleOpenWater extends RoomDecorator {
	private static final long serialVersionUID = 2005325216479164024L;

	public TempleOpenWater() {
		super("temple_open_water");
		avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize() {
		// Keep this path identical to the one in _apply so the size and the layout come from the
		// same script.
		return MapUtil.executeRoomScriptGetSize("/modules/dungeon/data/rooms/temple_open_water.bsh");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		MapUtil.executeRoomScript("/modules/dungeon/data/rooms/temple_open_water.bsh", map, room);
	}
}
