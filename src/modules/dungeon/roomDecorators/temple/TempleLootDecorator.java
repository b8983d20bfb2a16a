/*
 * Decorates a small temple loot room whose preferred sides are each drawn by randInt(6, 8). It
 * reserves the tile in front of the door, then requests one lootable chest with the "chest_t1"
 * loot table at the exact centre, padded by one tile to its south.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class TempleLootDecorator extends RoomDecorator
{
    private static final long serialVersionUID = -5742356720683303612L;

    public TempleLootDecorator()
    {
        super("temple_loot");
    }

    @Override
    public MapSize getPreferredSize()
    {
        // Width and height are drawn separately, so the room can be non-square, and each call
        // returns a new size.
        int width = Utils.randInt(6, 8);
        int height = Utils.randInt(6, 8);

        return new MapSize(width, height);
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params)
    {
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();

        roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

        // The door tile is reserved through the same map before this request is made.
        PlacementRequest
            .placeLootableFeature("chest_1_north", "chest_t1")
            .atLocation(PlacementLocation.ExactCenter)
            .withSouthPadding(1)
            .applyTo(map.tileReservation, room);
    }

}
