/*
 * A decorator whose size and contents both come from one fixed room script path, whatever its key.
 * getPreferredSize asks the script for a size, and _apply runs the script on the map and room.
 */
package dot.mapgen3.rooms.dungeon;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class ScriptedRoomDecorator extends RoomDecorator {
	private static final long serialVersionUID = 5679378896969501980L;

	public ScriptedRoomDecorator(String key) {
		super(key);
	}

	@Override
	public MapSize getPreferredSize() {
		return MapUtil.executeRoomScriptGetSize("/modules/dungeon/data/rooms/templeLanding.bsh");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		MapUtil.executeRoomScript("/modules/dungeon/data/rooms/templeLanding.bsh", map, room);
	}

}
