/*
 * Builds the start and end rooms from the instructions' decorators at their preferred sizes and
 * places them on opposite sides of the area's center, each centered vertically on it.
 */
package dot.mapgen3.floorlayout.corridorAlgorithm.steps;

import dot.data.dungeonRoomPlacements.CorridorAlgorithmInstructions;
import dot.mapgen3.MapRoom;
import dot.mapgen3.floorlayout.corridorAlgorithm.CorridorAlgorithmContext;
import dot.mapgen3.floorlayout.corridorAlgorithm.CorridorAlgorithmStep;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class PlaceStartAndEndRooms implements CorridorAlgorithmStep {
    @Override
    public void execute(CorridorAlgorithmContext context) {
        CorridorAlgorithmInstructions instructions = context.instructions;
        MapArea area = context.area;

        //generate the start and end rooms
        MapRoom startRoom = new MapRoom();
        startRoom.setDecorator(instructions.startRoom);
        startRoom.size = startRoom.getDecorator().getPreferredSizeOrDefault();
        // Priority 10 matches what PlaceSideRooms gives to requested quest rooms.
        startRoom.priority = 10;

        MapRoom endRoom = new MapRoom();
        endRoom.setDecorator(instructions.endRoom);
        endRoom.size = endRoom.getDecorator().getPreferredSizeOrDefault();
        endRoom.priority = 10;

        //place the start and end rooms
        final int START_X_OFFSET = 25;
        final int END_X_OFFSET = 25;

        // Example: a center x of 100 and a start width of 10 give a start x of 100 - 25 - 10 = 65,
        // so the room spans to 75, and an end x of 100 + 25 = 125, leaving a 50-tile gap for the
        // corridor.
        MapPosition center = area.getCenter();
        startRoom.position.x = center.x - START_X_OFFSET - startRoom.size.width;
        startRoom.position.y = center.y - Utils.half(startRoom.size.height);

        endRoom.position.x = center.x + END_X_OFFSET;
        endRoom.position.y = center.y - Utils.half(endRoom.size.height);

        context.startRoom = startRoom;
        context.endRoom = endRoom;
    }
}
