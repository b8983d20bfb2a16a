/*
 * Lays out a floor inside a map area by filling it with wall and then running seven steps in a
 * fixed order over one shared CorridorAlgorithmContext. Each step reads fields that earlier steps
 * filled in and writes its own: start and end rooms come first, then the main corridor and its
 * nodes, side rooms and their links, digging, and door selection. After the steps finish, the
 * results are copied into the map's doors, rooms and hallways.
 */
package dot.mapgen3.floorlayout.corridorAlgorithm;

import dot.data.dungeonRoomPlacements.CorridorAlgorithmInstructions;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.floorlayout.corridorAlgorithm.steps.ConnectSideRooms;
import dot.mapgen3.floorlayout.corridorAlgorithm.steps.CreateMainCorridor;
import dot.mapgen3.floorlayout.corridorAlgorithm.steps.CreateMainCorridorNodes;
import dot.mapgen3.floorlayout.corridorAlgorithm.steps.DigRooms;
import dot.mapgen3.floorlayout.corridorAlgorithm.steps.PlaceSideRooms;
import dot.mapgen3.floorlayout.corridorAlgorithm.steps.PlaceStartAndEndRooms;
import dot.mapgen3.floorlayout.corridorAlgorithm.steps.SelectGoodDoors;

import dalrovel.map.MapArea;

import java.util.ArrayList;

public class CorridorAlgorithm {
    private final CorridorAlgorithmInstructions instructions;

    public CorridorAlgorithm(CorridorAlgorithmInstructions instructions) {
        this.instructions = instructions;
    }

    public void generate(MapGenContext map, MapArea area) {
        MapGenUtil.markAsWall(map, area);

        CorridorAlgorithmContext context = new CorridorAlgorithmContext();
        context.map = map;
        context.area = area;
        context.instructions = instructions;

        // The order is required, because a step that runs before the one filling its inputs finds
        // null lists in the context.
        ArrayList<CorridorAlgorithmStep> steps = new ArrayList<>();
        steps.add(new PlaceStartAndEndRooms());
        steps.add(new CreateMainCorridor());
        steps.add(new CreateMainCorridorNodes());
        steps.add(new PlaceSideRooms());
        steps.add(new ConnectSideRooms());
        steps.add(new DigRooms());
        steps.add(new SelectGoodDoors());

        for (CorridorAlgorithmStep step : steps) {
            step.execute(context);
        }

        //only the selected good doors are added to the map
        map.addDoors(context.goodDoors);

        map.rooms.add(context.startRoom);
        map.rooms.add(context.endRoom);
        map.rooms.addAll(context.sideRooms);

        map.hallways.addAll(context.corridorHallways);
        map.hallways.addAll(context.sideRoomHallways);
    }
}
