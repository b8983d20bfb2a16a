/*
 * Hangs a few clothes lines in a room. The count comes from Utils.randInt(3, 4), and
 * MapUtil.getClothesLine supplies each feature, placed at the centre with one tile of east and
 * north padding. No walkway, walls or NPC are set up here.
 */
package modules.dungeon.roomDecorators.keepers;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.Utils;

public class KeepersOutsideClothesDecorator extends RoomDecorator {

    private static final long serialVersionUID = -4850955283038862283L;


    public KeepersOutsideClothesDecorator() {
        super("keepers_outside_clothes");
    }


    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {

        int amount = Utils.randInt(3, 4);
        PlacementRequest.placeFeature(MapUtil::getClothesLine)
                .withEastPadding(1)
                .withNorthPadding(1)
                .placeMany(amount)
                .atLocation(PlacementLocation.Center)
                .applyTo(map.tileReservation, room);
    }


}
