/*
 * Plain settings for a cave-rooms layout: center room size and padding, a cave-room count range,
 * room references, an optional room selection and stairs and center-room switches, both on by
 * default.
 */
package dot.data.dungeonRoomPlacements;

import dot.data.dungeonRoomSelection.RoomSelection;
import dot.mapgen3.rooms.dungeon.RoomDecoratorReference;

import java.util.ArrayList;

public class CaveRoomsAlgorithmInstructions {

    public int centerRoomSize = 10;
    public int centerRoomPadding = 20;
    public int minimumCaveRooms = 6;
    public int maximumCaveRooms = 7;

    public ArrayList<RoomDecoratorReference> rooms = new ArrayList<>();

    public RoomSelection roomSelection;

    public boolean addStairs = true;
    public boolean addCenterRoom = true;

}
