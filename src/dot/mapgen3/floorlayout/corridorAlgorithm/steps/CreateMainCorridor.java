/*
 * Joins the start and end rooms with a corridor and saves its hallways, doors and empty doors in
 * the context for the later steps.
 */
package dot.mapgen3.floorlayout.corridorAlgorithm.steps;

import dot.mapgen3.MapRoom;
import dot.mapgen3.connection.RoomConnectionFinderUtil;
import dot.mapgen3.connection.build.StandardRoomConnectorBuilder;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.floorlayout.corridorAlgorithm.CorridorAlgorithmContext;
import dot.mapgen3.floorlayout.corridorAlgorithm.CorridorAlgorithmStep;

import java.util.ArrayList;

public class CreateMainCorridor implements CorridorAlgorithmStep {
    @Override
    public void execute(CorridorAlgorithmContext context) {
        MapGenContext map = context.map;
        MapRoom startRoom = context.startRoom;
        MapRoom endRoom = context.endRoom;

        //connect the two rooms with a corridor
        ArrayList<MapRoom> startAndEndRooms = new ArrayList<>();
        startAndEndRooms.add(startRoom);
        startAndEndRooms.add(endRoom);
        // Needs startRoom and endRoom from PlaceStartAndEndRooms; the builder argument here is 5,
        // against 4 for the side rooms.
        RoomConnectionFinderUtil.connect(startAndEndRooms, new StandardRoomConnectorBuilder(5), 1.0);

        StandardRoomConnectorBuilder connectionBuilder = new StandardRoomConnectorBuilder(5);
        connectionBuilder.connectRooms(startAndEndRooms);

        // CreateMainCorridorNodes later extends this list in place, so the same object ends up
        // holding the nodes too.
        context.corridorHallways = connectionBuilder.hallways;
        context.corridorDoors = connectionBuilder.doors;
        context.corridorEmptyDoors = connectionBuilder.emptyDoors;
    }
}
