/*
 * Decorates a 7 by 7 room for the main down stairs, with enemy spawns and traps off. After the
 * walkway is set, placeStairs runs a chain of placements, each looser than the one before, and
 * returns at the first success.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.Logger;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class StairsDown_Room extends RoomDecorator {
    private static final long serialVersionUID = -7285580766324839630L;

    public StairsDown_Room() {
        super("StairsDown");
        this.allowEnemySpawns = false;
        this.hasMainDownStairs = true;
        this.allowTraps = false;
    }

    @Override
    public MapSize getPreferredSize() {
        return new MapSize(7, 7);
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) { 
        var roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.determineWalkway(map, room.mapArea());
        placeStairs(map, room);
    }

    /**
     * Order: ExactCenter with padding 1, Center with padding 1, Center with padding 0, then an
     * escape_ladder_down at the centre. The fallback is logged as information and a total failure
     * as a warning, in which case nothing is placed.
     */
    private void placeStairs(MapGenContext map, MapRoom mapRoom) {
        // try super-center with padding
        var isSuccess = PlacementRequest
            .placeFeature("main_stairs_down")
            .atLocation(PlacementLocation.ExactCenter)
            .withPadding(1)
            .applyTo(map.tileReservation, mapRoom);
        if (isSuccess) return;
        
        // try center with padding
        isSuccess = PlacementRequest
            .placeFeature("main_stairs_down")
            .atLocation(PlacementLocation.Center)
            .withPadding(1)
            .applyTo(map.tileReservation, mapRoom);
        if (isSuccess) return;
        
        // try center with no padding
        isSuccess = PlacementRequest
            .placeFeature("main_stairs_down")
            .atLocation(PlacementLocation.Center)
            .withPadding(0)
            .applyTo(map.tileReservation, mapRoom);

        if (isSuccess)
            return;

        // try fallback
        Logger.information("WARNING - failed to place stairs down. Trying fallback.");

        // The fallback is a different feature, so the room can end up with a ladder instead of
        // main_stairs_down even though hasMainDownStairs is set.
        isSuccess = PlacementRequest
            .placeFeature("escape_ladder_down")
            .atLocation(PlacementLocation.Center)
            .withPadding(0)
            .applyTo(map.tileReservation, mapRoom);

        if (isSuccess)
            return;

        Logger.warning("WARNING - absolutely failed to place stairs down!");
    }
}
