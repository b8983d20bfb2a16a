/*
 * Sizes and lays out a temple room with one room script, and sets allowEnemySpawns to false in the
 * constructor. Unlike the other script-driven decorators in this document, it does not set
 * avoidDoors.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class TempleLandingDecorator extends RoomDecorator {

	private static final long serialVersionUID = -4044901701844333045L;

	public TempleLandingDecorator() {
		super("temple_landing");
		allowEnemySpawns = false;
	}

	@Override
	public MapSize getPreferredSize() {
		// This uses the same script path as _apply, so both calls describe one room.
		return MapUtil.executeRoomScriptGetSize("/modules/dungeon/data/rooms/templeLanding.bsh");
	}

	@Override
	public void _apply(MapGenContext map, 
					   MapRoom room, 
					   Params params){

		MapUtil.executeRoomScript("/modules/dungeon/data/rooms/templeLanding.bsh", 
									map, 
									room);
	}
}
