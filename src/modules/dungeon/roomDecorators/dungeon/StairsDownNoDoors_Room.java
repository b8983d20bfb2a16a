/*
 * Decorates a 7 by 7 room that holds the main down stairs, with enemy spawns and traps off and
 * doors avoided. _apply lays out the walkway before placing the stairs.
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

public class StairsDownNoDoors_Room extends RoomDecorator {
    private static final long serialVersionUID = -4274711203667639084L;

    public StairsDownNoDoors_Room() {
        super("stairs_down_no_doors");
        this.allowEnemySpawns = false;
        this.avoidDoors = true;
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
     * Tries the stairs at the centre with one tile of padding, then again with none. If both
     * attempts fail, only an information log line is written and the room is left without stairs.
     */
    private void placeStairs(MapGenContext map, MapRoom mapRoom) {

        var success = PlacementRequest
            .placeFeature("main_stairs_down")
            .atLocation(PlacementLocation.Center)
            .withPadding(1)
            .applyTo(map.tileReservation, mapRoom);
        
        if ( ! success) {
            success = PlacementRequest
            .placeFeature("main_stairs_down")
            .atLocation(PlacementLocation.Center)
            .withPadding(0)
            .applyTo(map.tileReservation, mapRoom);
        }

        if ( ! success) {
            Logger.information("WARNING - failed to place stairs down!");
        }
    }
}
