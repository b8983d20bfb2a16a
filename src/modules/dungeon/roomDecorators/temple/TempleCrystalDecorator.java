/*
 * Builds the temple crystal room entirely from one script. The same path is run once to report the
 * preferred size and again to lay out the room, so both come from that single file. The room sets
 * avoidDoors.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class TempleCrystalDecorator extends RoomDecorator {
	private static final long serialVersionUID = 6275456140345622727L;

	public TempleCrystalDecorator() {
		super("temple_crystal");
		this.avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize() {
		return MapUtil.executeRoomScriptGetSize("/modules/dungeon/data/rooms/temple_crystal.bsh");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom mapRoom, Params params) {	
		
		MapUtil.executeRoomScript("/modules/dungeon/data/rooms/temple_crystal.bsh", map, mapRoom);		
	}
}
