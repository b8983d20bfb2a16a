package dot.mapgen3.floorlayout.corridorAlgorithm.steps;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.floorlayout.corridorAlgorithm.CorridorAlgorithmContext;
import dot.mapgen3.floorlayout.corridorAlgorithm.CorridorAlgorithmStep;

import java.util.ArrayList;

public class CreateMainCorridorNodes implements CorridorAlgorithmStep {

    @Override
    public void execute(CorridorAlgorithmContext context) {
        ArrayList<MapRoom> corridors = context.corridorHallways;

        //chop the corridors into nodes to connect the corridor hallway and side rooms
        ArrayList<MapRoom> choppedHallways = MapUtil.chopHallways(corridors, 7);
        context.corridorNodes = choppedHallways;
        // The same objects now sit in both lists, so they are dug, and PlaceSideRooms collides
        // against them.
        context.corridorHallways.addAll(choppedHallways); //the nodes are also counted as corridor hallways
    }
}
