package dot.mapgen3.connection.plan;

import dot.mapgen3.MapRoom;
import dot.mapgen3.connection.build.RoomConnectionBuilder;

import java.util.ArrayList;

/**
 * This is responsible for planning connections between rooms on a map
 * it is important to note that implementations may vary wildly
 * this may make the connections immediately and sequentially, it may
 * calculate which ones are possible and only build half of them, it
 * may calculate the optimal connections via a Delaunay triangulation
 * and then make choices between those connections to build
 */
public interface RoomConnectionPlanner {
    /**
     * This is the main method for planning connections between rooms on a map
     * @param rooms the rooms to be connected
     * @param connectionBuilder the connection builder to use to build connections,
     *                          note that this is used statelessly and repeatedly, as
     *                          the planner should manage map state
     *                          i.e. that's up to the implementation
     * */
    void planConnections(ArrayList<MapRoom> rooms, RoomConnectionBuilder connectionBuilder);
}
