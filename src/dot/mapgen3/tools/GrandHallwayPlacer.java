/*
 * Builds a network of wide hallways inside a box. generateNodes scatters randomly sized rooms near
 * the box centre, spreads them out, and keeps an 8x8 junction at the centre of each room that lies
 * fully inside the box, retrying until it has minNodes or has tried 10 times. execute links the
 * junctions with an MST-only pass, grows each junction by one tile on every side, and then
 * connects them again with a second builder. It returns that second builder's hallways together
 * with the junctions.
 */
package dot.mapgen3.tools;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.RoomFlag;
import dot.mapgen3.connection.RoomConnectionFinderUtil;
import dot.mapgen3.connection.build.StandardRoomConnectorBuilder;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapGrid;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Places randomly spread junction nodes inside an area and connects them with hallways.
 */
public class GrandHallwayPlacer {
    private MapGrid gridCollision;
    public GrandHallwayPlacer() {
    }
    public GrandHallwayResults execute(MapArea box, int minNodes) {
        ArrayList<MapRoom> keepRooms = generateNodes(box, minNodes);

        // This pass runs before the junctions are enlarged; the hallways that are returned come
        // only from the second connectionBuilder.
        RoomConnectionFinderUtil.connectWithMSTOnly(keepRooms, new StandardRoomConnectorBuilder(3));
        for (MapRoom room : keepRooms) {
            // Shifting by -1 and widening by 2 keeps the centre fixed: an 8x8 junction at (10, 10)
            // becomes 10x10 at (9, 9).
            room.position.addMe(-1, -1);
            room.size.width += 2;
            room.size.height += 2;
            room.flag = RoomFlag.FLAG_HallwayIntersection;
        }
        StandardRoomConnectorBuilder connectionBuilder = new StandardRoomConnectorBuilder(3);
        connectionBuilder.randomizeHallwayConnectSpot = false;
        connectionBuilder.connectRooms(keepRooms);
        for (MapRoom room : keepRooms) {
            room.isGrandHallway = true;
        }
        List<MapRoom> hallways = connectionBuilder.hallways.stream().filter(x -> x.flag == RoomFlag.HallWay1).collect(Collectors.toList());

        gridCollision = new MapGrid(box.size.width, box.size.height);

        GrandHallwayResults results = new GrandHallwayResults();
        results.hallways = connectionBuilder.hallways;
        results.junctions = keepRooms;
        return results;
    }
    private ArrayList<MapRoom> generateNodes(MapArea box, int minNodes) {
        ArrayList<MapRoom> keepRooms = new ArrayList<>();
        int attempts = 0;
        // Each attempt starts again from scratch. After 10 attempts the last result is returned
        // even if it is short of minNodes, and a minNodes of 0 or less returns an empty list
        // without trying.
        while(keepRooms.size() < minNodes) {
            keepRooms = generateNodes(box);
            attempts++;
            if(attempts >= 10)
                break;
        }
        return keepRooms;
    }

    private ArrayList<MapRoom> generateNodes(MapArea box) {

        // generate a bunch of fake rooms.
        ArrayList<MapRoom> rooms = new ArrayList<>();

        // Example: a 100x150 box has an area of 15000, whose square root of about 122.47 is
        // truncated to 122, giving 12.2; the loop then places 13 rooms.
        double nodesToPlace = (int)Math.sqrt(box.area()) / 10d;
        for(int x = 0; x < nodesToPlace; x++) {
            MapRoom room = new MapRoom();
            room.size = new MapSize((int)Utils.randNormalized(15, 55), (int)Utils.randNormalized(15, 45));
            room.spreadBuffer = 1;
            room.setDecorator(null);
            rooms.add(room);
        }
        // place rooms randomly on map with spread
        MapArea placeArea = new MapArea(box.getCenter().shift(-40, -40), 80, 80);
        MapUtil.placeAndSpreadRooms(placeArea, rooms);
        // take an 8x8 rect at the center of each room
        // remove rooms that are outside the box
        ArrayList<MapRoom> keepRooms = new ArrayList<>();
        for(MapRoom room : rooms) {
            Vector2D insideRoomPosition = room.getCenter().add(-4, -4);
            MapRoom insideRoom = new MapRoom(insideRoomPosition.x, insideRoomPosition.y, 8, 8);
            // Junctions that are not fully inside the box are dropped, so fewer junctions than
            // rooms can result.
            if (!box.contains(insideRoom))
                continue;
            keepRooms.add(insideRoom);
        }
        return keepRooms;
    }
}
