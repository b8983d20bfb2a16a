package dot.mapgen3.connection.plan;

import dot.Logger;
import dot.mapgen3.MapRoom;
import dot.mapgen3.connection.build.RoomConnectionBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.PriorityQueue;

/**
 * Grows a tree from the first room, always taking the shortest edge the builder allows. When the
 * queue runs dry, permissiveness is raised and candidate edges are rebuilt.
 */
public class MSTRoomConnectionPlanner implements RoomConnectionPlanner {

    @Override
    public void planConnections(ArrayList<MapRoom> rooms, RoomConnectionBuilder connectionBuilder) {
        if (rooms.size() < 2) {
            // no connections to make
            return;
        }

        // keep track of those already connected
        HashSet<MapRoom> connectedSet = new HashSet<>();
        // get available paths
        PriorityQueue<PathEdge> edgeQueue = new PriorityQueue<>();
        MapRoom startRoom = rooms.get(0); // for example, we get the first room
        connectedSet.add(startRoom);
        Object p = connectionBuilder.getPermissiveness();
        // we grow a minimum spanning tree from the start room, always taking the
        // shortest valid edge. If no valid edges remain at any permissiveness, it results in a failure.
        while (connectedSet.size() < rooms.size() && p != null) {
            // we continue until we're done or until we've gotten a failure
            for (MapRoom room : connectedSet) {
                // The queue is always empty here, so edges from every connected room are re-tested
                // at the current permissiveness.
                for (MapRoom otherRoom : rooms) {
                    // Only edges into rooms not yet in the tree are queued.
                    if (connectedSet.contains(otherRoom)) continue;
                    boolean isValid = connectionBuilder.isValidConnection(rooms, room, otherRoom, p);
                    if (isValid) {
                        edgeQueue.add(new PathEdge(room, otherRoom));
                    }
                }
            }

            // The queue can hold stale edges whose target was reached by a shorter edge first.
            // Those are skipped below.
            while(!edgeQueue.isEmpty() && connectedSet.size() < rooms.size()) {
                PathEdge p1 = edgeQueue.poll();
                MapRoom s = p1.from;
                MapRoom e = p1.to;
                if (connectedSet.contains(e)) continue;
                s.safeAddConnectedRoom(e);
                e.safeAddConnectedRoom(s);
                connectedSet.add(e);
                // add new possible edges
                for (MapRoom otherRoom : rooms) {
                    if (connectedSet.contains(otherRoom)) continue;
                    boolean isValid = connectionBuilder.isValidConnection(rooms, e, otherRoom, p);
                    if (isValid) {
                        edgeQueue.add(new PathEdge(e, otherRoom));
                    }
                }
            }
            // A null result ends the search. Any rooms still unconnected are reported below.
            p = connectionBuilder.morePermissiveness(p);
        }

        if(connectedSet.size() < rooms.size()) {
            Logger.warning("Error: Could not find a path to connect remaining rooms. A subgraph is isolated.");
            for (MapRoom room : rooms) {
                if (!connectedSet.contains(room)) {
                    Logger.warning("Isolated room: " + room);
                }
            }
        }
    }

    private static class PathEdge implements Comparable<PathEdge> {
        MapRoom from, to;

        public PathEdge(MapRoom from, MapRoom to) {
            this.from = from;
            this.to = to;
        }

        public double getLength() {
            return from.getCenter().lineDistanceTo(to.getCenter());
        }

        @Override
        public int compareTo(PathEdge o) {
            // Length is recomputed on every comparison. The order among equal-length edges is
            // unspecified.
            return Double.compare(getLength(), o.getLength());
        }
    }
}
