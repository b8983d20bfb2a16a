package dot.mapgen3.connection.build;

import dot.mapgen3.MapRoom;

import java.util.ArrayList;

public interface RoomConnectionBuilder {
    void connectRooms(ArrayList<MapRoom> rooms);

    boolean isValidConnection(ArrayList<MapRoom> rooms, MapRoom room1, MapRoom room2);

    /**
     * Indicates how much you accept for a connection
     */
    Object getPermissiveness();

    /**
     * returns obj that is more permissive
     */
    Object morePermissiveness(Object obj);

    /**
     * Validity check against an explicit permissiveness, such as one from getPermissiveness or
     * morePermissiveness.
     */
    boolean isValidConnection(ArrayList<MapRoom> rooms, MapRoom room1, MapRoom room2, Object permissiveness);
}
