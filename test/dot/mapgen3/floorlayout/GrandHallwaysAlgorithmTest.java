/*
 * Checks that a connectivity of 1.0 makes the grand hallway layout link rooms beyond a bare
 * spanning tree. The test builds the layout on a large empty context, then collects every distinct
 * link between rooms and grand hallways and compares the count to the number of nodes.
 */
package dot.mapgen3.floorlayout;

import dot.data.dungeonRoomPlacements.GrandHallwayAlgorithmInstructions;
import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;
import dot.render.floors.FloorTexture;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class GrandHallwaysAlgorithmTest {

    @Test
    void connectivityAddsLinksBeyondTheSpanningTree() {
        GrandHallwayAlgorithmInstructions instructions = new GrandHallwayAlgorithmInstructions();
        // A 10-tile hallway grid in a 40x40 layout, with connectivity at its highest.
        instructions.hallwayGridSize = 10;
        instructions.width = 40;
        instructions.height = 40;
        instructions.connectivity = 1.0;
        MapGenContext map = new MapGenContext(300, 300);
        map.defaultFloor = new FloorTexture();

        new GrandHallwaysAlgorithm(instructions).generate(map, map.getArea());

        // Plain rooms and grand hallways together form the nodes of the link graph. Other hallways
        // are left out.
        ArrayList<MapRoom> nodes = new ArrayList<>(map.rooms);
        for (MapRoom hallway : map.hallways)
            if (hallway.isGrandHallway)
                nodes.add(hallway);
        // Each link is stored as a pair ordered by identity hash, so A-B and B-A count once in the
        // set.
        HashSet<List<MapRoom>> links = new HashSet<>();
        for (MapRoom room : nodes)
            for (MapRoom other : room.connectedRooms)
                links.add(System.identityHashCode(room) < System.identityHashCode(other) ? List.of(room, other) : List.of(other, room));
        // The spanning tree alone has one link fewer than there are rooms.
        assertTrue(links.size() > nodes.size() - 1);
    }
}
