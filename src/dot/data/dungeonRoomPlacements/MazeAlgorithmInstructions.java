/*
 * Builds the room decorator references for a maze map: rooms drawn from an optional room
 * selection, then a stairs room appended when the map needs stairs and no drawn room already
 * provides them.
 */
package dot.data.dungeonRoomPlacements;

import dot.data.dungeonRoomSelection.RoomSelection;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecoratorReference;

import java.util.ArrayList;

import modules.dungeon.roomDecorators.dungeon.StairsDown_Room;
import modules.dungeon.roomDecorators.dungeon.StairsUp_Room;

public class MazeAlgorithmInstructions {

    public RoomSelection roomSelection;
    public boolean addStairs = true;

    public MazeAlgorithmInstructions() {
    }

    public ArrayList<RoomDecoratorReference> getRooms(MapGenContext map) {
        ArrayList<RoomDecoratorReference> rooms = new ArrayList<>();
        if (roomSelection != null) {
            // The drawn rooms are copied into a new local list, so the stairs rooms added below go
            // only into that list.
            ArrayList<RoomDecoratorReference> roomSelectionRooms = roomSelection.generateDrop();
            rooms.addAll(roomSelectionRooms);
        }

        // Up and down stairs are checked separately, and with addStairs false neither is ever
        // added. Example: the map requires upstairs and the selection yields two rooms without
        // main up stairs, so a StairsUp_Room is appended and three rooms are returned.
        if (map.requiresUpstairs) {
            boolean hasStairs = rooms.stream().anyMatch(x -> x.roomDecorator.hasMainUpStairs);
            if (!hasStairs && addStairs) {
                rooms.add(new RoomDecoratorReference(new StairsUp_Room()));
            }
        }
        if (map.requiresDownStairs) {
            boolean hasStairs = rooms.stream().anyMatch(x -> x.roomDecorator.hasMainDownStairs);
            if (!hasStairs && addStairs) {
                rooms.add(new RoomDecoratorReference(new StairsDown_Room()));
            }
        }

        return rooms;
    }
}
