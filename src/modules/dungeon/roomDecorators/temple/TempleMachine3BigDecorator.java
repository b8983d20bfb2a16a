/*
 * Builds a large temple machine room from the script temple_machine3_big.bsh. One script path
 * serves both the preferred-size query and the room contents, so both calls must keep the same
 * path.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class TempleMachine3BigDecorator extends RoomDecorator
{
    private static final long serialVersionUID = 2005325216479164024L;

    public TempleMachine3BigDecorator()
    {
        super("temple_machine3_big");

        // Every instance sets the inherited avoidDoors flag to true at construction.
        avoidDoors = true;
    }

    @Override
    public MapSize getPreferredSize()
    {
        return MapUtil.executeRoomScriptGetSize("/modules/dungeon/data/rooms/temple_machine3_big.bsh");
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params)
    {
        MapUtil.executeRoomScript("/modules/dungeon/data/rooms/temple_machine3_big.bsh", map, room);
    }
}
