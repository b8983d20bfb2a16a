/*
 * Builds the temple crystal grower room entirely from one script. The same path is run once to
 * report the preferred size and again to lay out the room, so both come from that single file. The
 * room sets avoidDoors.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class TempleCrystalGrower extends RoomDecorator {

	private static final long serialVersionUID = 2005325216479164024L;

	public TempleCrystalGrower() {
		super("temple_crystal_grower");
		this.avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize() {
		return MapUtil.executeRoomScriptGetSize("/modules/dungeon/data/rooms/temple_crystal_grower.bsh");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom mapRoom, Params params) {	
		MapUtil.executeRoomScript("/modules/dungeon/data/rooms/temple_crystal_grower.bsh", map, mapRoom);
	}
}
