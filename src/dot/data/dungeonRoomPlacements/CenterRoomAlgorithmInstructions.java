/*
 * Plain settings holding one center room decorator, a list of further room decorators and an
 * optional room selection.
 */
package dot.data.dungeonRoomPlacements;

import dot.data.dungeonRoomSelection.RoomSelection;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import java.util.ArrayList;

public class CenterRoomAlgorithmInstructions {

    public RoomDecorator centerRoom;

    public ArrayList<RoomDecorator> rooms = new ArrayList<>();

    public RoomSelection roomSelection;

}
