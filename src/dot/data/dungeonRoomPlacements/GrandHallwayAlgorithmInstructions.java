/*
 * Plain settings with small, normal and large room weight lists, percentages for small and large
 * rooms and hallway values; defaults are 200 by 200, at most 10000 rooms, hallway size 4 and
 * connectivity 0.35.
 */
package dot.data.dungeonRoomPlacements;

import java.util.ArrayList;

public class GrandHallwayAlgorithmInstructions {

    public ArrayList<RoomWeight> smallRooms = new ArrayList<>();
    public ArrayList<RoomWeight> normalRooms = new ArrayList<>();
    public ArrayList<RoomWeight> largeRooms = new ArrayList<>();
    public double smallRoomPercentage;
    public double largeRoomPercentage;
    public int hallwayGridSize;
    public int width = 200;
    public int height = 200;
    public boolean addDoors = true;
    public int maxRooms = 10000;
    public int hallwaySize = 4;
    public double connectivity = 0.35;

}
