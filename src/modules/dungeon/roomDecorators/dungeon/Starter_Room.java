/*
 * Furnishes a 13 by 9 starting room with the main down stairs, a starter chest and closet, a
 * table, cooking and workbench stations, and a bed. After the walkway is determined, each feature
 * is placed once, either at a fixed edge or at the exact centre.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.map.MapSize;

public class Starter_Room extends RoomDecorator {
    private static final long serialVersionUID = 2423677606727353395L;

    @Override
    public MapSize getPreferredSize() {
        return new MapSize(13, 9);
    }

    public Starter_Room() {
        super("Starter");
        this.hasMainDownStairs = true;
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) { 
        var roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.determineWalkway(map, room.mapArea());
        placeOtherFurniture(map, room);
    }

    /**
     * All requests go to the same map.tileReservation and no result is checked. A feature that
     * does not fit is skipped silently, and earlier features claim space before later ones; the
     * stairs go first so they get the centre.
     */
    private void placeOtherFurniture(MapGenContext map, MapRoom mapRoom) {
        PlacementRequest
            .placeFeature("main_stairs_down")
            .atLocation(PlacementLocation.ExactCenter)
            .withNorthPadding(1)
            .applyTo(map.tileReservation, mapRoom);

        // Lootable features take a feature name and a loot table name: starter_chest here and
        // starter_closet below.
        PlacementRequest
            .placeLootableFeature("chest_1_west", "starter_chest")
            .atLocation(PlacementLocation.WestEdge)
            .applyTo(map.tileReservation, mapRoom);

        PlacementRequest
            .placeLootableFeature("cupboard_1_east", "starter_closet")
            .atLocation(PlacementLocation.EastEdge)
            .withNorthPadding(1)
            .applyTo(map.tileReservation, mapRoom);
        PlacementRequest
            .placeFeature("table2x4_1")
            .atLocation(PlacementLocation.WestEdge)
            .applyTo(map.tileReservation, mapRoom);
        // The cooking station and the workbench both ask for the north edge with east and west
        // padding. The workbench comes second, so it must fit around the cooking station.
        PlacementRequest
            .placeFeature("cooking_station_north")
            .atLocation(PlacementLocation.NorthEdge)
            .withEastPadding(1)
            .withWestPadding(1)
            .applyTo(map.tileReservation, mapRoom);
        PlacementRequest
            .placeFeature("workbench_station_north")
            .atLocation(PlacementLocation.NorthEdge)
            .withEastPadding(1)
            .withWestPadding(1)
            .applyTo(map.tileReservation, mapRoom);
        PlacementRequest
            .placeFeature("bed_1_north")
            .atLocation(PlacementLocation.EastEdge)
            .applyTo(map.tileReservation, mapRoom);
    }
}
