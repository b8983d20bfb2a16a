/*
 * Decorates a gremlin dining hall: after a walkway pass over the room area, it reserves a central
 * picnic table, sometimes a statue on the north edge, and then a random number of lootable barrels
 * along the edges. Every placement goes through the shared map.tileReservation grid in that order,
 * so the table claims the middle of the room before the statue and barrels are fitted around it.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;

public class GremlinDiningHall extends RoomDecorator {
    private static final long serialVersionUID = 1710262865306433316L;

    public GremlinDiningHall() {
        super("gremlin_dininghall");
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        // The walkway result is not kept here; the call runs first so that its effect on map is in
        // place before any feature is reserved.
        roomWalkwayCalculator.determineWalkway(map, room.mapArea());

        //Table
        addTable(map, room);

        //Gremlin Statue
        if (Utils.roll(0.25)) {
            // The statue is tried only when Utils.roll(0.25) comes up true, and its one-tile south
            // padding keeps the row in front of it free.
            PlacementRequest.placeFeature("gremlin_statue")
                    .atLocation(PlacementLocation.NorthEdge).withSouthPadding(1)
                    .applyTo(map.tileReservation, room);
        }

        //Barrels
        addBarrels(map, room);
    }

    /**
     * Tries table footprints in the order 4x2, 3x3, 2x3 and then 3x2, each centred with one tile
     * of padding, and stops at the first one applyTo reports as placed; if none fits, the room
     * gets no table.
     */
    private void addTable(MapGenContext map, MapRoom room) {
        boolean success = PlacementRequest.placeFeature("picnictable4x2_1")
                .atLocation(PlacementLocation.Center)
                .withPadding(1)
                .applyTo(map.tileReservation, room);
        if (success)
            return;
        success = PlacementRequest.placeFeature("picnictable3x3_1")
                .atLocation(PlacementLocation.Center)
                .withPadding(1)
                .applyTo(map.tileReservation, room);
        if (success)
            return;
        success = PlacementRequest.placeFeature("picnictable2x3_1")
                .atLocation(PlacementLocation.Center)
                .withPadding(1)
                .applyTo(map.tileReservation, room);
        if (success)
            return;
        success = PlacementRequest.placeFeature("picnictable3x2_1")
                .atLocation(PlacementLocation.Center)
                .withPadding(1)
                .applyTo(map.tileReservation, room);
    }

    private void addBarrels(MapGenContext map, MapRoom room) {
        // Each edge request pads the side that faces the room interior; for example, the north
        // barrel keeps one free tile to its south.
        PlacementRequest north = PlacementRequest.placeLootableFeature("barrel", "gremlin_barrel")
                .atLocation(PlacementLocation.NorthEdge)
                .withSouthPadding(1);
        PlacementRequest east = PlacementRequest.placeLootableFeature("barrel", "gremlin_barrel")
                .atLocation(PlacementLocation.EastEdge)
                .withWestPadding(1);
        PlacementRequest south = PlacementRequest.placeLootableFeature("barrel", "gremlin_barrel")
                .atLocation(PlacementLocation.SouthEdge)
                .withNorthPadding(1);
        PlacementRequest west = PlacementRequest.placeLootableFeature("barrel", "gremlin_barrel")
                .atLocation(PlacementLocation.WestEdge)
                .withEastPadding(1);
        // The count from Utils.randInt(1,4) is handed to the batch together with the four edge
        // options, so the number of barrels varies from room to room.
        int edgeBarrels = Utils.randInt(1,4);
        PlacementBatch.placeRandomFeature()
                .addOption(north).addOption(east).addOption(west).addOption(south)
                .applyTo(map.tileReservation, room, edgeBarrels);
    }

}
