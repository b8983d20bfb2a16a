/*
 * Lightly decorates a heat cave room: once the walkway is computed it places a small zebrunium
 * count from randInt(1, 2), rarely one more, a set of random heat rocks and at most two crystals
 * from separate low-chance rolls, each kept inside the room area and reserving its tiles in the
 * map's tile reservation.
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

public class CaveRock_Room extends RoomDecorator {
	
    private static final long serialVersionUID = -2637210435652941801L;

    public CaveRock_Room() {
        super("cave_rock");
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {

        MapArea roomArea = room.mapArea();
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        // The walkway is computed first, so every placement below comes after it is known for this
        // area.
        roomWalkwayCalculator.determineWalkway(map, roomArea);
        
        int zebrunium = Utils.randInt(1, 2); 
        for(int x = 0; x<zebrunium; x++) PlacementRequest2
    		.placeFeature("zebrunium")
    		.withAreaRestriction(roomArea)
    		.withPreferredAdjacency(1)
    		.applyTo(map)
    		.reserveSpace(map.tileReservation, 1);
        // The bonus here is a single zebrunium, not a batch.
        if(Utils.roll(0.06)) PlacementRequest2
    		.placeFeature("zebrunium")
    		.withAreaRestriction(roomArea)
    		.withPreferredAdjacency(1)
    		.applyTo(map)
    		.reserveSpace(map.tileReservation, 1);
        
        int rocks = Utils.randInt(4, 6); 
        // The heat rock type is redrawn on each iteration, so one room can mix rock kinds.
        for(int x = 0; x<rocks; x++) PlacementRequest2
    		.placeFeature(MapUtil.getRandomHeatRock())
    		.withAreaRestriction(roomArea)
    		.applyTo(map)
    		.reserveSpace(map.tileReservation);
        
        if(Utils.roll(0.07)) PlacementRequest2
        	.placeFeature("crystal")
        	.withAreaRestriction(roomArea)
    		.withPreferredAdjacency(1)
        	.applyTo(map)
        	.reserveSpace(map.tileReservation, 1);
        
        if(Utils.roll(0.03)) PlacementRequest2
    		.placeFeature("crystal")
    		.withAreaRestriction(roomArea)
    		.withPreferredAdjacency(1)
    		.applyTo(map)
    		.reserveSpace(map.tileReservation, 1);
    }
}
