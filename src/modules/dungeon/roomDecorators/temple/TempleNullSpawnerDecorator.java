/*
 * Hands both sizing and decoration to a room script. The constructor sets the inherited avoidDoors
 * flag.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class TempleNullSpawnerDecorator extends RoomDecorator {
	private static final long serialVersionUID = 4458928990557846286L;

	public TempleNullSpawnerDecorator() {
		super("temple_null_spawner");
		avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize() {
		// Both methods name the same script path, and they must stay in step so the size matches
		// the layout.
		return MapUtil.executeRoomScriptGetSize("/modules/dungeon/data/rooms/temple_null_spawner.bsh");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		MapUtil.executeRoomScript("/modules/dungeon/data/rooms/temple_null_spawner.bsh", map, room);
	}
}
