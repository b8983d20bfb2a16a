/*
 * Hands both sizing and decoration of a temple room to one room script, with avoidDoors set in the
 * constructor. getPreferredSize asks the script for a size. _apply runs that same script against
 * the map context and room.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class TempleHunterSpawnDecorator extends RoomDecorator {

	private static final long serialVersionUID = 6275456140345622727L;

	public TempleHunterSpawnDecorator() {
	
		super("temple_hunter_spawn");
		avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize() {
		// This path must match the one in _apply, or the size and the layout would come from
		// different scripts.
		return MapUtil.executeRoomScriptGetSize("/modules/dungeon/data/rooms/temple_hunter_spawn.bsh");
	}

	@Override
	public void _apply(MapGenContext map, 
					   MapRoom room, 
					   Params params) {

		MapUtil.executeRoomScript("/modules/dungeon/data/rooms/temple_hunter_spawn.bsh", 
									map, 
									room);
	}
}
