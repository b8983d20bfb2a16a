/*
 * Picks which corridor and side-room doors to keep, stores them as goodDoors, and opens those plus
 * all empty doors on the map.
 */
package dot.mapgen3.floorlayout.corridorAlgorithm.steps;

import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.floorlayout.corridorAlgorithm.CorridorAlgorithmContext;
import dot.mapgen3.floorlayout.corridorAlgorithm.CorridorAlgorithmStep;

import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class SelectGoodDoors implements CorridorAlgorithmStep {

    @Override
    public void execute(CorridorAlgorithmContext context) {
        MapGenContext map = context.map;
        ArrayList<MapRoom> corridorHallways = context.corridorHallways;
        ArrayList<MapPosition> corridorDoors = context.corridorDoors;
        ArrayList<MapPosition> sideRoomDoors = context.sideRoomDoors;

        ArrayList<MapPosition> doors = new ArrayList<>();
        doors.addAll(corridorDoors);
        doors.addAll(sideRoomDoors);

        //select the doors that are needed
        ArrayList<MapPosition> goodDoors = MapUtil.selectGoodDoors(map, corridorHallways, doors);
        context.goodDoors = goodDoors;

        //clear the good doors and the empty doors
        MapGenUtil.clearDoors(map, goodDoors);
        MapGenUtil.clearDoors(map, context.corridorEmptyDoors);
        MapGenUtil.clearDoors(map, context.sideRoomEmptyDoors);
    }
}
