/*
 * Builds a temple room through one room script and flags it with hasMainDownStairs, alongside
 * avoidDoors. The size is taken from the script. _apply runs the same script to lay out the room.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class TempleInnerStairsDownDecorator extends RoomDecorator {

	private static final long serialVersionUID = 8328954607877160617L;

	public TempleInnerStairsDownDecorator() {

		super("temple_inner_stairs_down");
		avoidDoors = true;
		// This inherited flag is set only on this decorator, which marks the room as holding the
		// main down stairs.
		hasMainDownStairs = true;
	}

	@Override
	public MapSize getPreferredSize() {
		// This path must match the one in _apply so that size and layout come from the same
		// script.
		return MapUtil.executeRoomScriptGetSize("/modules/dungeon/data/rooms/temple_inner_stairs_down.bsh");
	}

	@Override
	public void _apply(MapGenContext map,
					   MapRoom room,
					   Params params) {

		MapUtil.executeRoomScript("/modules/dungeon/data/rooms/temple_inner_stairs_down.bsh",
									map,
									room);
	}
}
