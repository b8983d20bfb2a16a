/*
 * Delegates a temple room to one room script, with avoidDoors set in the constructor.
 * getPreferredSize reads the size from the script. _apply runs the same script on the map context
 * and room, so the script decides every placement.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class TempleInnerEnchantPoolDecorator extends RoomDecorator {

	private static final long serialVersionUID = 6275456140345622727L;

	public TempleInnerEnchantPoolDecorator() {

		super("temple_inner_enchantpool");
		avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize() {
		// Keep this path in step with the one in _apply, since both describe the same room.
		return MapUtil.executeRoomScriptGetSize("/modules/dungeon/data/rooms/temple_inner_enchantpool.bsh");
	}

	@Override
	public void _apply(MapGenContext map,
					   MapRoom room,
					   Params params) {

		MapUtil.executeRoomScript("/modules/dungeon/data/rooms/temple_inner_enchantpool.bsh",
									map,
									room);
	}
}
