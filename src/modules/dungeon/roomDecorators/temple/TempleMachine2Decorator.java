/*
 * Builds a temple machine room entirely from the script temple_machine2.bsh. The same path
 * supplies the preferred size and the room contents, so both calls must name the same file.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class TempleMachine2Decorator extends RoomDecorator
{
    private static final long serialVersionUID = 2670659150998077059L;

    public TempleMachine2Decorator()
    {
        super("temple_machine2");

        // Set in the constructor, so every instance carries avoidDoors = true.
        avoidDoors = true;
    }

    @Override
    public MapSize getPreferredSize()
    {
        return MapUtil.executeRoomScriptGetSize("/modules/dungeon/data/rooms/temple_machine2.bsh");
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params)
    {
        MapUtil.executeRoomScript("/modules/dungeon/data/rooms/temple_machine2.bsh", map, room);
    }
}
