/*
 * Plain settings with small, normal and large room weight lists and minimum and maximum counts
 * named small, medium and large; every count defaults to zero.
 */
package dot.data.dungeonRoomPlacements;

import java.util.ArrayList;

public class RoomClumperAlgorithmInstructions {

    public ArrayList<RoomWeight> smallRooms = new ArrayList<>();
    public ArrayList<RoomWeight> normalRooms = new ArrayList<>();
    public ArrayList<RoomWeight> largeRooms = new ArrayList<>();

    public int smallRoomMinimum;
    public int smallRoomMaximum;

    public int mediumRoomMinimum;
    public int mediumRoomMaximum;

    public int largeRoomMinimum;
    public int largeRoomMaximum;

}
