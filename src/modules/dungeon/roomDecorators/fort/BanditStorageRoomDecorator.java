/*
 * Decorates a bandit storage room. After the walkway calculation it may add a workbench on the
 * north edge, then places crates, an optional chest and several barrels. Crates go first as
 * grouped patterns at the centre, and loose crates are added only when no group fit. The chest
 * depends on a roll whose size is smaller for rooms wider than 8, and barrels are tried one at a
 * time on the edges. All of these placements are applied to the shared map.tileReservation grid in
 * this order.
 */
package modules.dungeon.roomDecorators.fort;

import dot.mapgen3.FeaturePlacement;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementBuffer;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.Crates3_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Crates6_Placeable_FeaturePattern;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;

public class BanditStorageRoomDecorator extends RoomDecorator {

    private static final long serialVersionUID = -1464348253937082146L;

    @SuppressWarnings("unchecked")
	public BanditStorageRoomDecorator(){
        super("bandit_storage");
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params){
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.determineWalkway(map, room.mapArea());
        
        // The workbench is placed only when Utils.randBoolean() returns true, with one free tile
        // on its east and on its west.
        if(Utils.randBoolean()){
            PlacementRequest.placeFeature("workbench_station_north")
                .atLocation(PlacementLocation.NorthEdge)
                .withEastPadding(1)
                .withWestPadding(1)
                .applyTo(map.tileReservation, room);
        }
        
        placeCrates(map, room);
        placeChest(map, room);
        placeBarrels(map, room);
    }

    private void placeChest(MapGenContext map, MapRoom room) {
        // The roll size is 6 by default and 3 for rooms wider than 8. The chest is placed only
        // when Utils.roll returns true.
        int rollSize = 6;
        
        if(room.size.width > 8) rollSize = 3;
        
        if(!Utils.roll(rollSize)) return;
        
        PlacementRequest.placeLootableFeature("chest_1_north", "chest_t1")
            .atLocation(PlacementLocation.Center)
            .applyTo(map.tileReservation, room);
    }

    private void placeBarrels(MapGenContext map, MapRoom room) {
        // Makes as many attempts as Utils.randInt(4, 8) returns. A failed attempt is not retried,
        // so fewer barrels may appear. Each attempt takes a fresh, possibly broken barrel offered
        // through the north, east, west and south requests.
        int barrels = Utils.randInt(4, 8);
        
        for(int x = 0;x<barrels;x++){
            ArrayList<PlacementRequest> placements = PlacementRequest.northEastWestSouth(MapUtil.getPossiblyBrokenBarrel("barrel"));
            FeaturePlacement.tryPlace(map.tileReservation, room, placements, 1);
        }
    }

    private void placeCrates(MapGenContext map, MapRoom room) {
        // Counts the crates placed by the group patterns: 6 for the large group and 3 for each
        // small set.
        int crates = 0;
        
        Crates6_Placeable_FeaturePattern crates6 = new Crates6_Placeable_FeaturePattern("crate");
        ArrayList<PlacementRequest> placements = PlacementRequest.center(crates6);
        boolean success = FeaturePlacement.tryPlace(map.tileReservation, room, placements, 1);
        if(success) crates+=6;
        
        int sets = Utils.randInt(1, 3);
        Crates3_Placeable_FeaturePattern crates3 = new Crates3_Placeable_FeaturePattern("crate");
        placements = PlacementRequest.center(crates3);
        
        // The same centred request list is reused for every set, and the loop stops at the first
        // failure. Example: with 3 sets and the second one failing, 3 crates are added.
        for(int x = 0;x<sets;x++){
            success = FeaturePlacement.tryPlace(map.tileReservation, room, placements, 1);
            if(!success) break;
            crates+=3;
        }
        
        // This fallback runs only when no group fit. It places a Utils.randInt(1, 3) count of
        // single, possibly broken crates at the centre using PlacementBuffer.None.
        if(crates == 0){
            int randomCrates = Utils.randInt(1, 3);
            for(int x = 0;x<randomCrates;x++){
                placements = PlacementRequest.center(MapUtil.getPossiblyBrokenCrate("crate"), PlacementBuffer.None);
                FeaturePlacement.tryPlace(map.tileReservation, room, placements, 1);
            }
            
        }
    }
}
