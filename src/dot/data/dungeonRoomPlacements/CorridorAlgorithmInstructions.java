/*
 * Plain settings naming a start and an end room decorator, plus a list of room decorator
 * references and an optional room selection.
 */
package dot.data.dungeonRoomPlacements;

import dot.data.dungeonRoomSelection.RoomSelection;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.rooms.dungeon.RoomDecoratorReference;

import java.util.ArrayList;

public class CorridorAlgorithmInstructions {

    public RoomDecorator startRoom;
    public RoomDecorator endRoom;

    public ArrayList<RoomDecoratorReference> rooms = new ArrayList<>();

    public RoomSelection roomSelection;

}
