/*
 * Sizes and decorates the room by running a single room script. Unlike some sibling decorators, it
 * leaves avoidDoors untouched.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class TempleSparseRoom extends RoomDecorator {
	private static final long serialVersionUID = -2430261085191971248L;

	public TempleSparseRoom() {
		super("temple_sparse");
	}

	@Override
	public MapSize getPreferredSize() {
		// This path must stay the same as the one in _apply so the size fits the script's layout.
		return MapUtil.executeRoomScriptGetSize("/modules/dungeon/data/rooms/temple_sparse.bsh");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		MapUtil.executeRoomScript("/modules/dungeon/data/rooms/temple_sparse.bsh", map, room);
	}
}
