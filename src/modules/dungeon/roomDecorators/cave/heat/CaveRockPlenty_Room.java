/*
 * Fills a heat cave room densely: after computing the walkway it places zebrunium, sometimes an
 * extra batch, a set of random heat rocks and up to two crystals, each confined to the room area
 * and reserving its tiles in the map's shared tile reservation, so later placements work around
 * earlier ones.
 */
package modules.dungeon.roomDecorators.cave.heat;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen4.PlacementRequest2;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;

public class CaveRockPlenty_Room extends RoomDecorator {
	
    private static final long serialVersionUID = -7077038544649387937L;

    public CaveRockPlenty_Room() {
        super("cave_rock_plenty");
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {

        MapArea roomArea = room.mapArea();
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.determineWalkway(map, roomArea);
        
        int zebrunium = Utils.randInt(4, 6); 
        for(int x = 0; x<zebrunium; x++) PlacementRequest2
    		.placeFeature("zebrunium")
    		.withAreaRestriction(roomArea)
    		.withPreferredAdjacency(1)
    		.applyTo(map)
    		.reserveSpace(map.tileReservation, 1);
        // A rare bonus batch; the counter is reused, so these placements add to the first batch
        // instead of replacing it.
        if(Utils.roll(0.06)) {
        	zebrunium = Utils.randInt(1, 3);
	        for(int x = 0; x<zebrunium; x++) PlacementRequest2
	    		.placeFeature("zebrunium")
	    		.withAreaRestriction(roomArea)
	    		.withPreferredAdjacency(1)
	    		.applyTo(map)
	    		.reserveSpace(map.tileReservation, 1);
        }      
        
        int rocks = Utils.randInt(4, 6); 
        // Rocks skip preferred adjacency and the extra reserveSpace argument, and a fresh heat
        // rock type is drawn for every placement.
        for(int x = 0; x<rocks; x++) PlacementRequest2
    		.placeFeature(MapUtil.getRandomHeatRock())
    		.withAreaRestriction(roomArea)
    		.applyTo(map)
    		.reserveSpace(map.tileReservation);
        
        // The two crystal rolls are independent, so zero, one or two crystals can appear.
        if(Utils.roll(0.1)) PlacementRequest2
        	.placeFeature("crystal")
        	.withAreaRestriction(roomArea)
    		.withPreferredAdjacency(1)
        	.applyTo(map)
        	.reserveSpace(map.tileReservation, 1);
        
        if(Utils.roll(0.05)) PlacementRequest2
    		.placeFeature("crystal")
    		.withAreaRestriction(roomArea)
    		.withPreferredAdjacency(1)
    		.applyTo(map)
    		.reserveSpace(map.tileReservation, 1);
    }
}
