/*
 * Pairs a key with a list of room weights, initially empty.
 */
package dot.data.dungeonRoomPlacements;

import java.util.ArrayList;

public class RoomWeightList {

    public String key;
    public ArrayList<RoomWeight> list = new ArrayList<>();

}
