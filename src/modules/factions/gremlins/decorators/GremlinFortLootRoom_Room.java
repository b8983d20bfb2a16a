/*
 * Decorates a fort loot room with random enemy spawns turned off. After the walkway pass, it
 * places a north-facing chest at the room's exact centre holding the loot table given at
 * construction, then adds corner walls, then two gremlin statues on the north edge. Because the
 * chest is placed before everything else, it gets first claim on the centre tiles.
 */
package modules.factions.gremlins.decorators;

import dot.data.loottable.LootTable;
import dot.mapgen3.Feature;
import dot.mapgen3.FeaturePlacement;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class GremlinFortLootRoom_Room extends RoomDecorator {
    private static final long serialVersionUID = 3226230586386588620L;
    private final LootTable lootTable;

    public GremlinFortLootRoom_Room(LootTable lootTable) {
        super("FortLootRoom");
        this.lootTable = lootTable;

        this.allowEnemySpawns = false;
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.determineWalkway(map, room.mapArea());

        placeChest(map, room);
        addCornerWalls(map, room);

        // Add gremlin statues along the north edge of the loot room
        PlacementRequest.placeFeature("gremlin_statue")
                .atLocation(PlacementLocation.NorthEdge)
                .withSouthPadding(1)
                .withEastPadding(1)
                .withWestPadding(1)
                .applyTo(map.tileReservation, room);

        // This request repeats the one above with identical settings; each is a separate attempt
        // against the same reservation grid. Padding on the south, east and west keeps a free tile
        // around each statue.
        PlacementRequest.placeFeature("gremlin_statue")
                .atLocation(PlacementLocation.NorthEdge)
                .withSouthPadding(1)
                .withEastPadding(1)
                .withWestPadding(1)
                .applyTo(map.tileReservation, room);
    }


    /**
     * Applies the same corner rule as the boss room: nothing below width 5, otherwise the four
     * room-relative corners go to tryAddWalls.
     */
    private void addCornerWalls(MapGenContext map, MapRoom mapRoom) {
        if (mapRoom.size.width < 5)
            return;
        ArrayList<MapPosition> wallTiles = new ArrayList<>();
        wallTiles.add(new MapPosition(0, 0));
        wallTiles.add(new MapPosition(0, mapRoom.size.height - 1));
        wallTiles.add(new MapPosition(mapRoom.size.width - 1, 0));
        wallTiles.add(new MapPosition(mapRoom.size.width - 1, mapRoom.size.height - 1));

        tryAddWalls(map, mapRoom, wallTiles);
    }

    private void placeChest(MapGenContext map, MapRoom mapRoom) {
        // The chest feature is paired with lootTable in a PlaceableFeature, so the chest's
        // contents come from the constructor's table. exactcenter turns it into the request list
        // that tryPlace receives.
        ArrayList<PlacementRequest> placements = PlacementRequest.exactcenter(new PlaceableFeature(
                Feature.get("chest_3_north"),
                lootTable));
        FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
    }

}
