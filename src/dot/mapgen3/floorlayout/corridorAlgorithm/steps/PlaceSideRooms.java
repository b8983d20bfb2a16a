package dot.mapgen3.floorlayout.corridorAlgorithm.steps;

import dot.data.dungeonRoomPlacements.CorridorAlgorithmInstructions;
import dot.data.dungeonRoomSelection.RoomSelection;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.floorlayout.corridorAlgorithm.CorridorAlgorithmContext;
import dot.mapgen3.floorlayout.corridorAlgorithm.CorridorAlgorithmStep;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.rooms.dungeon.RoomDecoratorReference;

import dalrovel.map.MapArea;

import java.util.ArrayList;

/**
 * Makes one room per decorator reference plus one per requested quest room, then spreads them
 * around the center of the area.
 */
public class PlaceSideRooms implements CorridorAlgorithmStep {
    @Override
    public void execute(CorridorAlgorithmContext context) {
        CorridorAlgorithmInstructions instructions = context.instructions;
        MapArea area = context.area;
        MapGenContext map = context.map;

        //prepare the decorators
        ArrayList<RoomDecoratorReference> decorators = new ArrayList<RoomDecoratorReference>(instructions.rooms);
        RoomSelection roomSelection = instructions.roomSelection; //an optional set of rooms that can be picked
        if (roomSelection != null) {
            //the generated drop of the room selection also gets added to the decorators list
            ArrayList<RoomDecoratorReference> roomSelectionRooms = roomSelection.generateDrop();
            decorators.addAll(roomSelectionRooms);
        }

        //generate rooms from decorators
        ArrayList<MapRoom> addRooms = new ArrayList<>();
        for (RoomDecoratorReference roomDecoratorRef : decorators) {
            MapRoom room = new MapRoom();
            RoomDecorator decorator = roomDecoratorRef.roomDecorator;
            room.setDecorator(decorator);
            room.size = decorator.getPreferredSizeOrDefault();
            room.spreadBuffer = 1;
            addRooms.add(room);
        }
        //also add the requested quest rooms
        for (RoomDecorator roomDecorator : map.requestedQuestRooms) {
            MapRoom room = new MapRoom();
            room.setDecorator(roomDecorator);
            // Quest rooms get the same priority as the start and end rooms. Decorator rooms keep
            // the default.
            room.priority = 10;
            room.size = roomDecorator.getPreferredSizeOrDefault();
            room.spreadBuffer = 1;
            addRooms.add(room);
        }

        //place and spread the rooms
        MapArea roomDropperArea = area.getCenterArea(15, 15);

        ArrayList<MapRoom> collisionRooms = new ArrayList<>();
        collisionRooms.add(context.startRoom);
        collisionRooms.add(context.endRoom);
        collisionRooms.addAll(context.corridorHallways); //the side rooms also collide with the corridor hallways
        MapUtil.placeAndSpreadRooms(roomDropperArea, addRooms, collisionRooms);

        // This is the same list after placeAndSpreadRooms has set its positions.
        context.sideRooms = addRooms;
    }
}
