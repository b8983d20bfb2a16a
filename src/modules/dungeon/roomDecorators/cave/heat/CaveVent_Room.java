/*
 * Decorates a heat cave room around a steam vent: the walkway is computed and the vent is always
 * placed, then nested rolls may add heat rocks, and after those a zebrunium with a second set of
 * rocks, each inside the room area and reserving its tiles.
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

public class CaveVent_Room extends RoomDecorator {
	
    private static final long serialVersionUID = 7656081034143240127L;

    public CaveVent_Room() {
        super("cave_vent");
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {

        MapArea roomArea = room.mapArea();
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.determineWalkway(map, roomArea);
        
        //place steam vent
		PlacementRequest2.placeFeature("steam_vent")
			.withAreaRestriction(roomArea)
			.withPadding(0)
			.applyTo(map)
			.reserveSpace(map.tileReservation);
		
		// Everything below is conditional; if this roll fails, the room holds only the vent.
		if(Utils.roll(0.5)) {
	        int rocks = Utils.randInt(2, 3); 
	        for(int x = 0; x<rocks; x++) PlacementRequest2
	    		.placeFeature(MapUtil.getRandomHeatRock())
	    		.withAreaRestriction(roomArea)
	    		.applyTo(map)
	    		.reserveSpace(map.tileReservation);
	        
	        // This roll is reached only after the outer one passed, so the zebrunium and the
	        // second rock set never appear without the first rock set.
	        if(Utils.roll(0.5)) {
		        PlacementRequest2
			        .placeFeature("zebrunium")
			        .withAreaRestriction(roomArea)
					.withPreferredAdjacency(1)
			        .applyTo(map)
			        .reserveSpace(map.tileReservation, 1);
		        rocks = Utils.randInt(2, 3); 
		        for(int x = 0; x<rocks; x++) PlacementRequest2
		    		.placeFeature(MapUtil.getRandomHeatRock())
		    		.withAreaRestriction(roomArea)
		    		.applyTo(map)
		    		.reserveSpace(map.tileReservation);
	        }
		}
    }
}
