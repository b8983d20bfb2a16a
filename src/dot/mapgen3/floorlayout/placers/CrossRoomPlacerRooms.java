/*
 * Holds the rooms for CrossRoomPlacer: the central room plus, for each arm, a list of line rooms
 * and a list of cluster rooms. Every list starts empty, so the cluster step runs unless a field is
 * set to null.
 */
package dot.mapgen3.floorlayout.placers;

import dot.mapgen3.MapRoom;

import dalrovel.Utils;

import java.util.ArrayList;

public class CrossRoomPlacerRooms {
    public MapRoom crossCentralRoom;
    public ArrayList<MapRoom> crossLeftRooms = new ArrayList<>(), crossLeftClusterRooms = new ArrayList<>();
    public ArrayList<MapRoom> crossRightRooms = new ArrayList<>(), crossRightClusterRooms = new ArrayList<>();
    public ArrayList<MapRoom> crossUpRooms = new ArrayList<>(), crossUpClusterRooms = new ArrayList<>();
    public ArrayList<MapRoom> crossDownRooms = new ArrayList<>(), crossDownClusterRooms = new ArrayList<>();

    public ArrayList<MapRoom> getAllRooms() {
        ArrayList<MapRoom> list = new ArrayList<>();
        // crossCentralRoom has no default, so the list starts with null if it was never set.
        list.add(crossCentralRoom);
        list.addAll(crossLeftRooms);
        list.addAll(crossLeftClusterRooms);
        list.addAll(crossRightRooms);
        list.addAll(crossRightClusterRooms);
        list.addAll(crossUpRooms);
        list.addAll(crossUpClusterRooms);
        list.addAll(crossDownRooms);
        list.addAll(crossDownClusterRooms);
        return list;
    }

    /**
     * Sends the room to the right or the upward cluster as Utils.roll(0.5) decides; the left and
     * down clusters never receive rooms here.
     */
    public void addRandom(MapRoom room) {
        if (Utils.roll(0.5))
            crossRightClusterRooms.add(room);
        else
            crossUpClusterRooms.add(room);
    }

}
