/*
 * Decorates a 7 by 7 room for the main up stairs, with enemy spawns and traps off and doors
 * avoided. After the walkway is set, a single attempt is made to put the stairs at the exact
 * centre.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.mapgen3.Feature;
import dot.mapgen3.FeaturePlacement;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementBuffer;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class StairsUpNoDoors_Room extends RoomDecorator {
    private static final long serialVersionUID = -4274711203667639084L;

    public StairsUpNoDoors_Room() {
        super("stairs_up_no_doors");
        this.allowEnemySpawns = false;
        this.avoidDoors = true;
        this.hasMainUpStairs = true;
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

    private void placeStairs(MapGenContext map, MapRoom mapRoom) {
        var placements = PlacementRequest.exactcenter(new PlaceableFeature(Feature.get("main_stairs_up")));
        // Only the first candidate gets the Perim1 buffer, and get(0) needs exactcenter to return
        // at least one placement. The result of tryPlace is not checked, so a failure leaves the
        // room without stairs and logs nothing.
        placements.get(0).buffer = PlacementBuffer.Perim1;

        FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
    }
}
