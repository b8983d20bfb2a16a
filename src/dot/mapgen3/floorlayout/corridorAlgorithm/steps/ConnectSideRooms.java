/*
 * Links the placed side rooms to each other and to the corridor nodes, then stores the side-room
 * doors, empty doors and hallways in the context.
 */
package dot.mapgen3.floorlayout.corridorAlgorithm.steps;

import dot.mapgen3.MapRoom;
import dot.mapgen3.connection.RoomConnectionFinderUtil;
import dot.mapgen3.connection.build.StandardRoomConnectorBuilder;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.floorlayout.corridorAlgorithm.CorridorAlgorithmContext;
import dot.mapgen3.floorlayout.corridorAlgorithm.CorridorAlgorithmStep;

import java.util.ArrayList;

public class ConnectSideRooms implements CorridorAlgorithmStep {
    @Override
    public void execute(CorridorAlgorithmContext context) {
        MapGenContext map = context.map;
        ArrayList<MapRoom> sideRooms = context.sideRooms;
        ArrayList<MapRoom> corridorNodes = context.corridorNodes;

        //connect the corridor nodes and side rooms
        ArrayList<MapRoom> connectionRooms = new ArrayList<>();
        connectionRooms.addAll(sideRooms);
        connectionRooms.addAll(corridorNodes);
        // Side rooms and corridor nodes are passed together so links can form between the two
        // groups; this call uses its own builder, whose results are not stored.
        RoomConnectionFinderUtil.connect(connectionRooms, new StandardRoomConnectorBuilder(4), 1.0);

        //then build the side room connections
        StandardRoomConnectorBuilder connectionBuilder = new StandardRoomConnectorBuilder(4);
        // Only side rooms go to this second builder, with the same argument 4, and its lists
        // become the context's side-room fields.
        connectionBuilder.connectRooms(sideRooms);

        context.sideRoomDoors = connectionBuilder.doors;
        context.sideRoomEmptyDoors = connectionBuilder.emptyDoors;
        context.sideRoomHallways = connectionBuilder.hallways;

    }
}
