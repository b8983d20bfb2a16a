/*
 * Builds a temple machine room from the script temple_machine4.bsh. getPreferredSize and _apply
 * run the same script path for size and for contents, so both must keep pointing at the same file.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class TempleMachine4Decorator extends RoomDecorator
{
    private static final long serialVersionUID = -8865132240105277800L;

    public TempleMachine4Decorator()
    {
        super("temple_machine4");

        // avoidDoors is switched on at construction for every instance.
        avoidDoors = true;
    }

    @Override
    public MapSize getPreferredSize()
    {
        return MapUtil.executeRoomScriptGetSize("/modules/dungeon/data/rooms/temple_machine4.bsh");
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params)
    {
        MapUtil.executeRoomScript("/modules/dungeon/data/rooms/temple_machine4.bsh", map, room);
    }
}
