/*
 * Connects map rooms by running planners that share one RoomConnectionBuilder: an MST pass always
 * runs first, and connect then adds a Gabriel graph pass governed by a connectivity value. Both
 * entry points end by checking connectivity and logging a warning if it fails. A deprecated
 * routine instead builds a Gabriel graph itself, linking rooms directly without a builder.
 */
package dot.mapgen3.connection;

import dot.Logger;
import dot.mapgen3.MapRoom;
import dot.mapgen3.connection.build.RoomConnectionBuilder;
import dot.mapgen3.connection.plan.GabrielGraphRoomConnectionPlanner;
import dot.mapgen3.connection.plan.MSTRoomConnectionPlanner;

import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.graph.GraphUtil;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;

public class RoomConnectionFinderUtil {

    public static void connectWithMSTOnly(ArrayList<MapRoom> rooms, RoomConnectionBuilder roomConnector) {
        connectWithMst(rooms, roomConnector);
        logWarningIfNotFullyConnected(rooms);
    }

    public static void connect(ArrayList<MapRoom> rooms, RoomConnectionBuilder roomConnector, double connectivity) {
        connectWithMst(rooms, roomConnector);

        connectWithGabrielGraph(rooms, roomConnector, connectivity);

        logWarningIfNotFullyConnected(rooms);
    }

    private static void connectWithGabrielGraph(ArrayList<MapRoom> rooms, RoomConnectionBuilder roomConnector, double connectivity) {
        GabrielGraphRoomConnectionPlanner gabrielGraphPlanner = new GabrielGraphRoomConnectionPlanner(connectivity);
        gabrielGraphPlanner.planConnections(rooms, roomConnector);
    }

    private static void connectWithMst(ArrayList<MapRoom> rooms, RoomConnectionBuilder roomConnector) {
        MSTRoomConnectionPlanner mstPlanner = new MSTRoomConnectionPlanner();
        mstPlanner.planConnections(rooms, roomConnector);
    }

    public static void logWarningIfNotFullyConnected(ArrayList<MapRoom> rooms) {
        for(MapRoom room : rooms) {
            // connectedNodes is rebuilt from connectedRooms so that GraphUtil judges only the
            // current room links; old entries would otherwise be counted.
            room.connectedNodes.clear();
            room.connectedNodes.addAll(room.connectedRooms);
        }
        boolean isFullyConnected = GraphUtil.isFullyConnected(rooms);
        if(!isFullyConnected) {
            Logger.warning("Rooms are not fully connected");
        }
    }

    @Deprecated
    public static void determineGabrielGraphSimple(ArrayList<MapRoom> rooms) {
        // A chance of 1 keeps every pair that passes the distance and empty-circle checks.
        determineGabrielGraphSimple(rooms, 1);
    }

    @Deprecated
    public static void determineGabrielGraphSimple(ArrayList<MapRoom> rooms, double connectChance) {
        // A zero or negative chance adds no connections at all.
        if(connectChance <= 0) {
            return;
        }
        ArrayList<Tuple<MapRoom, MapRoom>> potentialConnections = new ArrayList<>();
        for (int x = 0; x < rooms.size(); x++) {
            MapRoom room1 = rooms.get(x);
            for (int y = x + 1; y < rooms.size(); y++) {
                MapRoom room2 = rooms.get(y);

                // Gabriel graph check
                double distance = room1.getCenter().sub(room2.getCenter()).distance() / 2.0;
                if(distance > 500) {
                    continue;
                }
                Vector2D circleCenter = room1.getCenter().add(room2.getCenter()).scale(0.5);

                // only if empty connect them :-)
                boolean isAnotherRoomInside = false;
                for (MapRoom room3 : rooms) {
                    // The comparison is strict, so a third room whose center lies exactly on the
                    // circle does not block the pair.
                    if (room3 != room2 && room3 != room1 && circleCenter.sub(room3.getCenter()).distance() < distance) {
                        isAnotherRoomInside = true;
                        break;
                    }
                }
                if (isAnotherRoomInside) {
                    continue;
                }
                potentialConnections.add(new Tuple<>(room1, room2));
            }
        }
        Utils.shuffle(potentialConnections);
        int totalPossiblePairs = potentialConnections.size();
        // With 7 candidate pairs and chance 0.5, round(3.5) gives 4 connections; a chance above 1
        // is capped below, so 1.5 with 7 pairs gives 11, clamped to 7.
        int numberOfConnections = (int) Math.round(totalPossiblePairs * connectChance);
        if(numberOfConnections > potentialConnections.size()) {
            numberOfConnections = potentialConnections.size();
        }
        potentialConnections.subList(0, numberOfConnections).forEach(pair -> {
            MapRoom room1 = pair.x;
            MapRoom room2 = pair.y;

            // Both directions are added so each room lists the other.
            room1.safeAddConnectedRoom(room2);
            room2.safeAddConnectedRoom(room1);
        });
    }
}
