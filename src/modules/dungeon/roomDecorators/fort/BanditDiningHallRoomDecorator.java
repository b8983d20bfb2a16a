/*
 * Decorates a bandit dining hall room. After the walkway calculation it places a centred table,
 * then a cooking station on the north edge, then a random number of barrels along the edges. These
 * steps run in that order against the shared map.tileReservation grid, so the table gets first
 * pick of the centre.
 */
package modules.dungeon.roomDecorators.fort;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;

public class BanditDiningHallRoomDecorator extends RoomDecorator {

    private static final long serialVersionUID = -1311169826887093129L;

    @SuppressWarnings("unchecked")
	public BanditDiningHallRoomDecorator(){
        // Passes the key bandit_dininghall to the RoomDecorator constructor.
        super("bandit_dininghall");
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params){
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        // The walkway calculation runs on the room's map area before the table, the station or the
        // barrels are placed.
        roomWalkwayCalculator.determineWalkway(map, room.mapArea());
        
        addTable(map, room);
        
        // The cooking station sits on the north edge with one free tile to its south.
        PlacementRequest.placeFeature("cooking_station_north")
            .atLocation(PlacementLocation.NorthEdge)
            .withSouthPadding(1)
            .applyTo(map.tileReservation, room);
        
        addBarrels(map, room);
    }
    
    private void addTable(MapGenContext map, MapRoom room){
        // Tries four table features at the centre, each with one tile of padding, in a fixed
        // order. The first applyTo that returns true ends the method. If all four return false,
        // the room gets no table and decoration continues.
        boolean success = PlacementRequest.placeFeature("picnictable4x2_1")
            .atLocation(PlacementLocation.Center)
            .withPadding(1)
            .applyTo(map.tileReservation, room);
        if(success) return;
        
        success = PlacementRequest.placeFeature("picnictable3x3_1")
                .atLocation(PlacementLocation.Center)
                .withPadding(1)
                .applyTo(map.tileReservation, room);
        if(success) return;
        
        success = PlacementRequest.placeFeature("picnictable2x3_1")
                .atLocation(PlacementLocation.Center)
                .withPadding(1)
                .applyTo(map.tileReservation, room);
        if(success) return;
        
        success = PlacementRequest.placeFeature("picnictable3x2_1")
                .atLocation(PlacementLocation.Center)
                .withPadding(1)
                .applyTo(map.tileReservation, room);
        
    }
    
    private void addBarrels(MapGenContext map, MapRoom room) {
        // Builds one lootable barrel request per edge, each padded by one tile on its side facing
        // the interior.
        PlacementRequest north = PlacementRequest.placeLootableFeature("barrel", "barrel")
                .atLocation(PlacementLocation.NorthEdge)
                .withSouthPadding(1);
        PlacementRequest east = PlacementRequest.placeLootableFeature("barrel", "barrel")
                .atLocation(PlacementLocation.EastEdge)
                .withWestPadding(1);
        PlacementRequest south = PlacementRequest.placeLootableFeature("barrel", "barrel")
                .atLocation(PlacementLocation.SouthEdge)
                .withNorthPadding(1);
        PlacementRequest west = PlacementRequest.placeLootableFeature("barrel", "barrel")
                .atLocation(PlacementLocation.WestEdge)
                .withEastPadding(1);
        
        // The barrel count from Utils.randInt(1, 4) is passed to the batch, which chooses among
        // the four edge requests.
        int edgeBarrels = Utils.randInt(1, 4);
        PlacementBatch.placeRandomFeature()
            .addOption(north)
            .addOption(east)
            .addOption(west)
            .addOption(south)
            .applyTo(map.tileReservation, room, edgeBarrels);
        
    }
}
