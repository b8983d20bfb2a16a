/*
 * Builds a temple machine room from the script temple_machine5.bsh. The same script path gives the
 * preferred size and fills the room, so the two paths must stay identical.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class TempleMachine5Decorator extends RoomDecorator
{
    private static final long serialVersionUID = -990323491088530834L;

    public TempleMachine5Decorator()
    {
        super("temple_machine5");

        // Constructed instances always have avoidDoors set to true.
        avoidDoors = true;
    }

    @Override
    public MapSize getPreferredSize()
    {
        return MapUtil.executeRoomScriptGetSize("/modules/dungeon/data/rooms/temple_machine5.bsh");
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params)
    {
        MapUtil.executeRoomScript("/modules/dungeon/data/rooms/temple_machine5.bsh", map, room);
    }
}
