/*
 * Fills a storage room with a workbench, crates, an optional chest and barrels, in that order,
 * after the walkway is determined. Each step places into the same tile reservation, so later items
 * have to fit around earlier ones.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.data.loottable.LootTableBank;
import dot.mapgen3.Feature;
import dot.mapgen3.FeaturePlacement;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementBuffer;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.Crates3_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Crates6_Placeable_FeaturePattern;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;

public class Storage_Room extends RoomDecorator {
    private static final long serialVersionUID = -3931735256410119946L;

    public Storage_Room() {
        super("Storage");
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        var roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.determineWalkway(map, room.mapArea());

        MapGenUtil.carefulPlacementNorthFirst(map, room, "workbench_station_north");

        placeCrates(map, room);
        placeChest(map, room);
        placeBarrels(map, room);
    }
    
    /**
     * Whether a chest appears depends on Utils.roll with an argument of 6, lowered to 3 for rooms
     * wider than 8 tiles. When the roll passes, a single chest_1_north with the chest_t1 loot
     * table is tried at the centre.
     */
    private void placeChest(MapGenContext map, MapRoom mapRoom) {
        // Chest?
        var rollSize = 6;
        if (mapRoom.size.width > 8) {
            rollSize = 3;
        }
        if (!Utils.roll(rollSize)) {
            return;
        }

        var placements = PlacementRequest.center(new PlaceableFeature(Feature.get("chest_1_north"), LootTableBank.instance.get("chest_t1")));
        FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
    }

    private void placeBarrels(MapGenContext map, MapRoom mapRoom) {
        // The barrel count comes from randInt(4, 8). Each barrel is tried on its own against the
        // north, east, west and south candidates, and failures are ignored, so fewer barrels may
        // appear.
        var barrels = Utils.randInt(4, 8);
        for(var x = 0; x < barrels; x++) {
            var placements = PlacementRequest.northEastWestSouth(MapUtil.getPossiblyBrokenBarrel());
            FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
        }
    }

    /**
     * Tries one six-crate pattern at the centre, then up to randInt(1, 3) three-crate patterns,
     * stopping at the first that fails. crates counts what landed: for example, 6 plus two sets
     * gives 12. Only when nothing landed, as when the big pattern and the first small set both
     * fail, are 1 to 3 single crates tried with no buffer.
     */
    private void placeCrates(MapGenContext map, MapRoom mapRoom) {
        var crates = 0;

        // Big pattern
        var crates6 = new Crates6_Placeable_FeaturePattern();
        var placements = PlacementRequest.center(crates6);
        var success = FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
        if (success)
            crates += 6;

        // Small pattern
        var sets = Utils.randInt(1, 3);
        var crates3 = new Crates3_Placeable_FeaturePattern();
        placements = PlacementRequest.center(crates3);
        for(var x = 0; x < sets; x++) {
            success = FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
            if (!success)
                break;
            
            crates += 3;
        }

        // Random crates
        if (crates == 0) {
            var randomCrates = Utils.randInt(1, 3);
            for (var x = 0; x < randomCrates; x++) {
                placements = PlacementRequest.center(MapUtil.getPossiblyBrokenCrate(), PlacementBuffer.None);
                FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
            }
        }
    }
}
