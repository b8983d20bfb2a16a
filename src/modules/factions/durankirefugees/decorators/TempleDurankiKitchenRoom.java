/*
 * Furnishes a small temple kitchen with a stove, a "kitchen_pantry" cupboard on the north edge and
 * two barrels. The walkway is determined before any furniture is placed. Each item is then
 * requested through map.tileReservation in turn, so later items fit around the earlier ones.
 */
package modules.factions.durankirefugees.decorators;

import dot.Logger;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class TempleDurankiKitchenRoom extends RoomDecorator {

	private static final long serialVersionUID = -9148875988701119594L;

	public TempleDurankiKitchenRoom() {
		super("temple_duranki_kitchen");
	}
	
	@Override
	public MapSize getPreferredSize() {
		// Each call draws a new size: the width from Utils.randInt(8, 12) and the height from
		// Utils.randInt(6, 9).
		return new MapSize(Utils.randInt(8, 12), Utils.randInt(6, 9));
	}
	
    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
    	RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());
    	
		placeStove(map, room);
		placeCupboards(map, room);
		placeBarrels(map, room);
    }
    
    private void placeStove(MapGenContext map, MapRoom room) {
    	// Tries three placements, each looser than the last, and stops at the first one that
    	// applyTo reports as a success. First it tries north-fitted with one free tile east and
    	// west, then north-fitted with no padding, then the center with one tile of padding to the
    	// south. If all three fail, only an information log entry is written and the kitchen gets
    	// no cooking station.
    	boolean isSuccess = PlacementRequest.placeFeature("cooking_station_north")
    		.withEastPadding(1)
    		.withWestPadding(1)
    		.atLocation(PlacementLocation.NorthFitted)   
    		.applyTo(map.tileReservation, room);
    	
    	if (isSuccess) return;
    	
		isSuccess = PlacementRequest.placeFeature("cooking_station_north")
			.atLocation(PlacementLocation.NorthFitted)   
			.applyTo(map.tileReservation, room);
		
		if (isSuccess) return;
		
    	isSuccess = PlacementRequest.placeFeature("cooking_station_north")
    		.atLocation(PlacementLocation.Center)
    		.withSouthPadding(1)  
    		.applyTo(map.tileReservation, room);
    	
		if (isSuccess) return;
		
		Logger.information("Failed to place cooking station in kitchen");
    }
    
    private void placeCupboards(MapGenContext map, MapRoom mapRoom) {
    	PlacementRequest.placeLootableFeature("cupboard_1_north", "kitchen_pantry")
    		.atLocation(PlacementLocation.NorthEdge)
    		.applyTo(map.tileReservation, mapRoom);
    }
    
    private void placeBarrels(MapGenContext map, MapRoom room) {
    	PlacementRequest.placeLootableFeature("barrel", "duranki_kitchen_rotten")
    		.atLocation(PlacementLocation.RandomEdge())
    		.applyTo(map.tileReservation, room);    	
    	
    	PlacementRequest.placeLootableFeature("barrel", "duranki_kitchen_rotten")
    		.atLocation(PlacementLocation.RandomEdge())
    		.applyTo(map.tileReservation, room);
    }
}
