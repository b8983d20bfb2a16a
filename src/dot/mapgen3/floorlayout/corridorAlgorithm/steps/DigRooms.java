/*
 * Clears every room and hallway shape on the map in one call: start and end rooms, corridor
 * hallways including nodes, side rooms and side-room hallways.
 */
package dot.mapgen3.floorlayout.corridorAlgorithm.steps;

import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.floorlayout.corridorAlgorithm.CorridorAlgorithmContext;
import dot.mapgen3.floorlayout.corridorAlgorithm.CorridorAlgorithmStep;

import java.util.ArrayList;

public class DigRooms implements CorridorAlgorithmStep {
    @Override
    public void execute(CorridorAlgorithmContext context) {
        //clear out all rooms and hallways
        MapGenContext map = context.map;
        MapRoom startRoom = context.startRoom;
        MapRoom endRoom = context.endRoom;
        ArrayList<MapRoom> corridorHallways = context.corridorHallways;
        ArrayList<MapRoom> sideRooms = context.sideRooms;
        ArrayList<MapRoom> sideRoomHallways = context.sideRoomHallways;

        ArrayList<MapRoom> digRooms = new ArrayList<>();
        digRooms.add(startRoom);
        digRooms.add(endRoom);
        digRooms.addAll(corridorHallways);
        digRooms.addAll(sideRooms);
        // ConnectSideRooms sets sideRoomHallways; if this step runs earlier, addAll gets null and
        // throws a NullPointerException.
        digRooms.addAll(sideRoomHallways);
        MapGenUtil.clearRooms(map, digRooms);
    }
}
