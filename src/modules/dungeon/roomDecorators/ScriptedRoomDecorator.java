/*
 * Delegates room sizing and decoration to a script whose path is built from the decorator's key.
 * getPreferredSize and _apply resolve the same path, so both need the script to exist under the
 * rooms data folder.
 */
package modules.dungeon.roomDecorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class ScriptedRoomDecorator extends RoomDecorator {
	private static final long serialVersionUID = 5220980597236895186L;

	public ScriptedRoomDecorator(String key, boolean allowEnemySpawns) {
		super(key);
		this.allowEnemySpawns = allowEnemySpawns;
	}

	/**
	 * Leaves allowEnemySpawns at whatever default the superclass gives it.
	 */
	public ScriptedRoomDecorator(String key) {
		super(key);
	}

	@Override
	public MapSize getPreferredSize() {
		// A key of "crypt" resolves to /modules/dungeon/data/rooms/crypt.bsh, the same script
		// _apply later runs against the room.
		return MapUtil.executeRoomScriptGetSize("/modules/dungeon/data/rooms/" + key + ".bsh");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		MapUtil.executeRoomScript("/modules/dungeon/data/rooms/" + key + ".bsh", map, room);
	}
}
