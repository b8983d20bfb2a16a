/*
 * Decorates an 8 by 8 room for the main up stairs, with enemy spawns and traps off. Only the tile
 * in front of the door is reserved before placeStairs runs its chain of attempts. Each attempt is
 * looser than the last, and the chain returns at the first success.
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

public class StairsUp_Room extends RoomDecorator {
    private static final long serialVersionUID = -4274711203667639084L;

    public StairsUp_Room() {
        super("StairsUp");
        this.allowEnemySpawns = false;
        this.hasMainUpStairs = true;
        this.allowTraps = false;
    }

    @Override
    public MapSize getPreferredSize() {
        return new MapSize(8, 8);
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        var roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());
        placeStairs(map, room);
    }

    /**
     * Order: ExactCenter with padding 1; Center with padding 1; Center padded only east, south and
     * north; Center with only south padding after the room's walls are cleared; then a
     * mermo_ladder_up at the centre with no padding. Information is logged before the fallback,
     * and a warning if the fallback also fails.
     */
    private void placeStairs(MapGenContext map, MapRoom mapRoom) {
        // try super-center with padding
        var isSuccess = PlacementRequest
            .placeFeature("main_stairs_up")
            .atLocation(PlacementLocation.ExactCenter)
            .withPadding(1)
            .applyTo(map.tileReservation, mapRoom);
        if (isSuccess) return;
        
        // try center with padding
        isSuccess = PlacementRequest
            .placeFeature("main_stairs_up")
            .atLocation(PlacementLocation.Center)
            .withPadding(1)
            .applyTo(map.tileReservation, mapRoom);
        if (isSuccess) return;

        // try with additional padding
        isSuccess = PlacementRequest
            .placeFeature("main_stairs_up")
            .atLocation(PlacementLocation.Center)
            .withEastPadding(1)
            .withSouthPadding(1)
            .withNorthPadding(1)
            .applyTo(map.tileReservation, mapRoom);
        if (isSuccess) return;

        // try after clearing walls
        map.clearWalls(mapRoom.mapArea());
        // Walls were just cleared over this room's area only.
        // The clearing stays even if this attempt fails.
        isSuccess = PlacementRequest
            .placeFeature("main_stairs_up")
            .atLocation(PlacementLocation.Center)
            .withSouthPadding(1)
            .applyTo(map.tileReservation, mapRoom);
        if (isSuccess) return;

        // try fallback
        Logger.information("WARNING - failed to place stairs up. Trying fallback.");

        // The fallback is a different feature from main_stairs_up, so the room may hold a ladder
        // while hasMainUpStairs is still set.
        isSuccess = PlacementRequest
            .placeFeature("mermo_ladder_up")
            .atLocation(PlacementLocation.Center)
            .withPadding(0)
            .applyTo(map.tileReservation, mapRoom);

        if (isSuccess)
            return;

        Logger.warning("WARNING - absolutely failed to place stairs up!");
    }
}
