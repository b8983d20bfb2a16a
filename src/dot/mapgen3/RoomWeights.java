/*
 * Holds the weighted room lists a generator draws from, either split into small, normal and large
 * lists or as one combined allRooms list.
 */
package dot.mapgen3;

import dot.data.dungeonRoomPlacements.RoomWeight;

import java.util.ArrayList;

public class RoomWeights {
    
    public ArrayList<RoomWeight> smallRooms;
    public ArrayList<RoomWeight> normalRooms;
    public ArrayList<RoomWeight> largeRooms;
    public ArrayList<RoomWeight> allRooms;
    
    public RoomWeights(ArrayList<RoomWeight> smallRooms, ArrayList<RoomWeight> normalRooms,
            ArrayList<RoomWeight> largeRooms) {
        this.smallRooms = smallRooms;
        this.normalRooms = normalRooms;
        this.largeRooms = largeRooms;
        this.allRooms = null;
    }
    
    /**
     * The three size lists stay null here, while the other constructor nulls allRooms, so which
     * field is set shows which form is in use.
     */
    public RoomWeights(ArrayList<RoomWeight> allRooms) {
        this.allRooms = allRooms;
    }
}
