/*
 * Places one silver chest in the room after the walkway is determined. Three placements are tried,
 * each with looser spacing than the last, stopping at the first success; a warning is logged if
 * none fit.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.Logger;
import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen4.PlacementRequest2;

import dalrovel.Params;

public class StarterLoot_Room extends RoomDecorator {
    private static final long serialVersionUID = 736244747812767481L;
    
    public StarterLoot_Room() {
        super("starter_loot");
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        var roomArea = room.mapArea();

        var roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.determineWalkway(map, roomArea);

        // Every attempt is limited to the room's own area and reserves its space in
        // map.tileReservation through the result returned by applyTo.
        var result = PlacementRequest2.placeFeature("chest_silver", "chest_silver")
            .withAreaRestriction(roomArea)
            .withPadding(1)
            .withSouthPadding(2)
            .applyTo(map)
            .reserveSpace(map.tileReservation);

        if (result.isSuccess)
            return;

        result = PlacementRequest2.placeFeature("chest_silver", "chest_silver")
            .withAreaRestriction(roomArea)
            .withSouthPadding(1)
            .applyTo(map)
            .reserveSpace(map.tileReservation);

        if (result.isSuccess)
            return;
            
        // The last try drops padding and asks for a preferred adjacency of 1 instead, reserving
        // space with an extra argument of 1.
        result = PlacementRequest2.placeFeature("chest_silver", "chest_silver")
            .withAreaRestriction(roomArea)
            .withPreferredAdjacency(1)
            .applyTo(map)
            .reserveSpace(map.tileReservation, 1);
            
        if (result.isSuccess)
            return;

        Logger.warning("Failed to place the silver chest.");
    }
    
}
