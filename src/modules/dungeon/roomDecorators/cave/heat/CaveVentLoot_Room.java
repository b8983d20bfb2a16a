/*
 * Decorates a heat cave room as a loot spot: after the walkway is computed it places a chest, then
 * a steam vent, then by separate rolls an edge table, one possibly broken barrel and a cluster of
 * barrels, all within the room area. Each placement reserves tiles in the map's shared tile
 * reservation, so later features fit around earlier ones.
 */
package modules.dungeon.roomDecorators.cave.heat;

import dot.Logger;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.roompattern.RoomPatterns;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen4.PlacementRequest2;
import dot.mapgen4.PlacementRequestResult;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;

public class CaveVentLoot_Room extends RoomDecorator {
	
    private static final long serialVersionUID = -3022117141347563716L;

    public CaveVentLoot_Room() {
        super("cave_vent_loot");
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {

        MapArea roomArea = room.mapArea();
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.determineWalkway(map, roomArea);
        
        // The chest is placed before the vent and barrels reserve any space; if it fails, only a
        // warning is logged and decoration goes on.
        placeChest(map, room);
        
        //place steam vent
		PlacementRequest2.placeFeature("steam_vent")
			.withAreaRestriction(roomArea)
			.withPadding(0)
			.applyTo(map)
			.reserveSpace(map.tileReservation);
		
        if(Utils.roll(0.5)) RoomPatterns.PlaceEdgeTable._apply(map, room);
        
        if(Utils.roll(0.7)) PlacementRequest2
                .placeFeature(MapUtil.getPossiblyBrokenBarrel("barrel"))
                .withAreaRestriction(roomArea)
                .withPadding(1)
                .applyTo(map)
                .reserveSpace(map.tileReservation);

        if(Utils.roll(0.6)) {
            int barrels = Utils.randInt(2, 3);
            for(int x = 0; x<barrels; x++) PlacementRequest2
                    .placeFeature("barrel", "barrel")
                    .withAreaRestriction(roomArea)
                    .withPadding(0)
                		.withPreferredAdjacency(1)	
                    .applyTo(map)
                    .reserveSpace(map.tileReservation, 1);
    	}
    }      
    
    /**
     * Makes two attempts in turn and stops at the first success: the first with one tile of south
     * padding, the second with preferred adjacency and the extra reserveSpace argument instead. If
     * both fail it logs a warning and the room has no chest.
     */
    private void placeChest(MapGenContext map, MapRoom room) {
        MapArea roomArea = room.mapArea();
        PlacementRequestResult result = null;
        
    	result = PlacementRequest2.placeFeature("chest_1_north", "chest_t1")
    			.withAreaRestriction(roomArea)
    			.withSouthPadding(1)
    			.applyTo(map)
    			.reserveSpace(map.tileReservation);
        if(result.isSuccess) return; 
        
	    result = PlacementRequest2.placeFeature("chest_1_north", "chest_t1")
	    		.withAreaRestriction(roomArea)
				.withPreferredAdjacency(1)
				.applyTo(map)
				.reserveSpace(map.tileReservation, 1);
	    if(result.isSuccess) return; 
	    
	    Logger.warning("Failed to place the chest.");
	}
}
