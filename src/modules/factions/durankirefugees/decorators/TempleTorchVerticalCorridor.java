/*
 * Lines a vertical corridor with pit edges and torchstands, then may spawn one random creature
 * group. getPreferredSize picks a width of 7 or 9 and a height in three-row bands plus two; _apply
 * lays a pit column on each outer edge and an inner column alternating pit, pit, torchstand, then
 * places one row of optionalCreatures.
 */
package modules.factions.durankirefugees.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapSize;

public class TempleTorchVerticalCorridor extends RoomDecorator {

    private static final long serialVersionUID = -5841852055596894164L;

    /**
     * Bounds handed to TempleDurankiUtilities.randomDimension; they count three-row bands, not
     * tiles.
     */
    private int minHeight = 2;
    private int maxHeight = 4;

    /**
     * Each row is one creature group; null means this corridor places no creatures.
     */
    String [][] optionalCreatures = null;

    public TempleTorchVerticalCorridor() {
        super("temple_torch_vertical_corridor");
        allowEnemySpawns = false;
    }

    public TempleTorchVerticalCorridor(String key, int minHeight, int maxHeight, String[][] optionalCreatures) {
        super("temple_torch_vertical_corridor_" + key);

        allowEnemySpawns = false;

        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.optionalCreatures = optionalCreatures;
    }

    @Override
    public MapSize getPreferredSize() {
        // A roll above 3 widens the corridor from 7 to 9 tiles.
        int d6 = Utils.randInt(1, 6);

        int width = 7;

        if (d6 > 3)
            width = 9;

        int height = TempleDurankiUtilities.randomDimension(minHeight, maxHeight);
        // Bands times three plus two: 3 bands give 11 rows, so the pit, pit, torch pattern starts
        // and ends on two pit rows.
        return new MapSize(width, height * 3 + 2);
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {

        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

        int x1 = room.mapArea().x1();
        int y1 = room.mapArea().y1();
        int h = room.size.height;

        // Place the pit along the left edge.
        MapUtil.placePit(map, new MapArea(x1, y1, 1, h), TemplePitFloorStyle.value);

        // ctr counts consecutive inner pit tiles; after two it places a torchstand and resets, so
        // with h = 11 torchstands land on local rows 2, 5 and 8.
        int ctr = 0;

        for (int y = 0; y < h; y++) {
            if (ctr < 2) {
                MapUtil.placePit(map, new MapArea(x1 + 1, y1 + y, 1, 1), TemplePitFloorStyle.value);
                ctr++;
            }
            else {
                PlacementRequest.placeFeature("torchstand").atLocation(1, y).applyTo(map.tileReservation, room);
                ctr = 0;
            }
        }

        int x2 = room.mapArea().x2();

        // Place the pit along the right edge.
        MapUtil.placePit(map, new MapArea(x2 - 1, y1, 1, h), TemplePitFloorStyle.value);

        ctr = 0;

        for (int y = 0; y < h; y++) {
            if (ctr < 2) {
                MapUtil.placePit(map, new MapArea(x2 - 2, y1 + y, 1, 1), TemplePitFloorStyle.value);
                ctr++;
            }
            else {
                PlacementRequest.placeFeature("torchstand").atLocation(room.size.width - 2, y).applyTo(map.tileReservation, room);
                ctr = 0;
            }
        }

        if (optionalCreatures == null)
            return;

        // Picks one whole row of the table at random; every name in it is placed, restricted to
        // and wandering within the room.
        int ocd = Utils.randInt(0, optionalCreatures.length - 1);
        for (int x = 0; x < optionalCreatures[ocd].length; x++) {
            PlacementRequest.
                    placeCreature(optionalCreatures[ocd][x]).
                    withAreaRestriction(room).
                    withWanderArea(room).
                    applyTo(map, room);
        }
    }
}
