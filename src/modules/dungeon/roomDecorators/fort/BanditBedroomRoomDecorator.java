/*
 * Decorates a bandit bedroom room. After the walkway calculation it places a vertically tiled bed
 * pattern. It then adds a number of extra beds scaled by room width, and finally crates along the
 * room edges. The extra beds are tried as paired patterns at the room centre, and any remainder
 * falls back to one north-facing bed. All placements are applied to the shared map.tileReservation
 * grid, with beds first and crates last.
 */
package modules.dungeon.roomDecorators.fort;

import dot.mapgen3.Feature;
import dot.mapgen3.FeaturePlacement;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.Beds2_PlaceableFeaturePattern;
import dot.mapgen3.patterns.Beds2b_PlaceableFeaturePattern;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;

public class BanditBedroomRoomDecorator extends RoomDecorator {

    private static final long serialVersionUID = -4877112676581504313L;
    
    @SuppressWarnings("unchecked")
	public BanditBedroomRoomDecorator(){
        // Passes the key bandit_bedroom to the RoomDecorator constructor.
        super("bandit_bedroom");
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params){
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        // The walkway calculation runs on the room's map area before any feature is placed in this
        // method.
        roomWalkwayCalculator.determineWalkway(map, room.mapArea());
        
        placeBed(map, room);
        addCrates(map, room);
    }

    private void addCrates(MapGenContext map, MapRoom room) {
        PlacementRequest north = PlacementRequest.placeLootableFeature("crate", "crate")
                .atLocation(PlacementLocation.NorthEdge)
                .withSouthPadding(1);
        PlacementRequest east = PlacementRequest.placeLootableFeature("crate", "crate")
                .atLocation(PlacementLocation.EastEdge)
                .withWestPadding(1);
        PlacementRequest south = PlacementRequest.placeLootableFeature("crate", "crate")
                .atLocation(PlacementLocation.SouthEdge)
                .withNorthPadding(1);
        PlacementRequest west = PlacementRequest.placeLootableFeature("crate", "crate")
                .atLocation(PlacementLocation.WestEdge)
                .withEastPadding(1);
        
        // The crate count comes from Utils.randInt(1, 3) and is handed to the batch, which picks
        // among the four edge requests. Each request keeps one tile free on the side facing the
        // room interior.
        int edgeCrates = Utils.randInt(1, 3);
        PlacementBatch.placeRandomFeature()
            .addOption(north)
            .addOption(east)
            .addOption(west)
            .addOption(south)
            .applyTo(map.tileReservation, room, edgeCrates);
        
    }

    private void placeBed(MapGenContext map, MapRoom room) {
        // This tiled pattern is always attempted and is not counted in the beds total computed
        // below.
        PlacementRequest.placePattern(new Beds2b_PlaceableFeaturePattern())
            .tileVertically()
            .withPadding(1)
            .applyTo(map.tileReservation, room);
        
        // Extra beds scale with room width: width/4, rounded, then clamped to 1..4. Example: width
        // 10 gives 2.5, rounded to 3; width 2 gives 0.5, rounded to 1; width 20 gives 5, clamped
        // to 4.
        int beds = (int) Math.min(4, Math.max(1, Math.round((double)room.size.width/4d)));
        
        // Each paired pattern that succeeds takes two off the count, while a failed try leaves the
        // count unchanged. Example: 3 beds with a successful pair leaves 1 for the single-bed
        // step.
        if(beds >= 2){
            Beds2_PlaceableFeaturePattern bedsPattern = new Beds2_PlaceableFeaturePattern();
            
            ArrayList<PlacementRequest> placements = PlacementRequest.center(bedsPattern);
            boolean success = FeaturePlacement.tryPlace(map.tileReservation, room, placements, 1);
            if(success){
                beds-=2;
            }
        }
        
        // This second pair attempt is reached only when 2 or more beds remain, which means a count
        // of 4, or a first try that failed.
        if(beds >= 2){
            Beds2_PlaceableFeaturePattern bedsPattern = new Beds2_PlaceableFeaturePattern();
            
            ArrayList<PlacementRequest> placements = PlacementRequest.center(bedsPattern);
            boolean success = FeaturePlacement.tryPlace(map.tileReservation, room, placements, 1);
            if(success){
                beds-=2;
            }
        }
        
        // Any remainder, whether 1 or the 2 or more left by failed pair attempts, becomes one
        // north-facing bed; tryPlace is given 1 as its last argument.
        if(beds > 0){
            beds=1;
            ArrayList<PlacementRequest> placements = PlacementRequest.center(new PlaceableFeature(Feature.get("bed_1_north")));
            FeaturePlacement.tryPlace(map.tileReservation, room, placements, beds);
        }
    }
}
