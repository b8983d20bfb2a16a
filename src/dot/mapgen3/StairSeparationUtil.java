package dot.mapgen3;

import dot.Logger;
import dot.mapgen3.connection.RoomConnectionFinderUtil;
import dot.mapgen3.connection.build.StandardRoomConnectorBuilder;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.graph.GraphUtil;
import dalrovel.map.MapArea;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;

/**
 * Utility class for ensuring minimum path distance between up and down stair
 * rooms.
 */
public class StairSeparationUtil {

    /**
     * Ensures that up and down stair rooms maintain a minimum path distance.
     * 
     * @param rooms               The collection of all rooms
     * @param area                The area for room placement
     * @param minimumPathDistance The minimum required path distance between
     *                            stair rooms
     * @param connectivity        The connectivity used when reconnecting the
     *                            rooms
     */
    public static void ensureStairSeparation(ArrayList<MapRoom> rooms, MapArea area, int minimumPathDistance,
            double connectivity) {
        MapRoom upStairsRoom = findStairRoom(rooms, true);
        MapRoom downStairsRoom = findStairRoom(rooms, false);
        if (upStairsRoom == null || downStairsRoom == null) {
            return; // No stairs to separate
        }

        // This check runs only after both stair rooms are found; with fewer than four rooms,
        // nothing is moved.
        if (rooms.size() < 4) {
            return; // Not enough rooms to make movements
        }

        final int maxAttempts = 5;

        // Each attempt measures the distance and, if it is still too short, moves one stair room
        // and rebuilds the whole connection graph. At most five moves are made.
        for (int attempt = 0; attempt < maxAttempts; attempt++) {
            // Step 1: Calculate current path distance
            int currentDistance = GraphUtil.calculatePathDistance(upStairsRoom, downStairsRoom);

            // -1 means there is no path. Moving rooms cannot fix that here, so the method gives
            // up.
            if (currentDistance == -1) {
                Logger.warning("StairSeparationUtil: Stair rooms are not connected in the graph");
                return;
            }

            if (currentDistance >= minimumPathDistance) {
                return; // Success!
            }

            // Step 2: Calculate cluster center and radius
            Vector2D clusterCenter = calculateClusterCenter(rooms);
            double clusterRadius = calculateClusterRadius(rooms, clusterCenter);

            // Step 3: Select which room to move (the one closer to cluster center)
            MapRoom roomToMove = selectRoomToMove(upStairsRoom, downStairsRoom, clusterCenter);
            MapRoom otherStairRoom = (roomToMove == upStairsRoom) ? downStairsRoom : upStairsRoom;

            // Step 4: Move room away from other stair room and cluster center
            repositionStairRoom(roomToMove, otherStairRoom, clusterCenter, clusterRadius, attempt);

            // Step 5: Resolve conflicts around the moved room
            MapUtil.placeAndSpread(() -> {
            }, () -> {
                MapUtil.pullRoom(rooms, roomToMove, area);
            });

            // Step 6: Rebuild graph

            for (MapRoom r : rooms) {
                // Every room's links are cleared before reconnecting. Otherwise edges from the old
                // layout would remain and distort the next distance measure.
                r.connectedRooms.clear();
            }
            RoomConnectionFinderUtil.connect(rooms, new StandardRoomConnectorBuilder(4), connectivity);
        }

        if (GraphUtil.calculatePathDistance(upStairsRoom, downStairsRoom) >= minimumPathDistance) {
            return; // Success!
        }

        Logger.warning(
                "StairSeparationUtil: Failed to achieve minimum stair separation after " + maxAttempts + " attempts");
    }

    /**
     * Returns the first matching room in list order; rooms without a decorator are skipped.
     */
    private static MapRoom findStairRoom(ArrayList<MapRoom> rooms, boolean findUpStairs) {
        for (MapRoom room : rooms) {
            RoomDecorator decorator = room.getDecorator();
            if (decorator == null) {
                continue;
            }

            if (findUpStairs && decorator.hasMainUpStairs) {
                return room;
            }

            if (!findUpStairs && decorator.hasMainDownStairs) {
                return room;
            }
        }
        return null;
    }

    private static Vector2D calculateClusterCenter(ArrayList<MapRoom> rooms) {
        double sumX = 0;
        double sumY = 0;

        for (MapRoom room : rooms) {
            Vector2D center = room.getCenter();
            sumX += center.x;
            sumY += center.y;
        }

        // This is the plain mean of room centres, not weighted by size. The only caller has
        // already required at least four rooms, so the division is never by zero.
        return new Vector2D(sumX / rooms.size(), sumY / rooms.size());
    }

    private static double calculateClusterRadius(ArrayList<MapRoom> rooms, Vector2D clusterCenter) {
        double maxDistance = 0;

        for (MapRoom room : rooms) {
            double distance = room.getCenter().sub(clusterCenter).distance();
            if (distance > maxDistance) {
                maxDistance = distance;
            }
        }

        return maxDistance;
    }

    private static MapRoom selectRoomToMove(MapRoom upStairs, MapRoom downStairs, Vector2D clusterCenter) {
        // Move the one closer to the cluster center
        double upStairsDistanceFromCenter = upStairs.getCenter().sub(clusterCenter).distance();
        double downStairsDistanceFromCenter = downStairs.getCenter().sub(clusterCenter).distance();

        // On a tie, the down-stairs room is the one moved.
        if (upStairsDistanceFromCenter < downStairsDistanceFromCenter) {
            return upStairs;
        } else {
            return downStairs;
        }
    }

    /**
     * Puts the room's centre on a ray from the cluster centre. The ray points mostly away from the
     * other stair room (weight 1), with some push away from the centre (weight 0.3). The distance
     * grows each attempt: radius 20 gives 24 on attempt 0 and 36 on attempt 4, so the room lands
     * outside the current cluster.
     */
    private static void repositionStairRoom(MapRoom roomToMove, MapRoom otherStairRoom, Vector2D clusterCenter,
            double clusterRadius, int attemptNumber) {
        // Direction 1: Away from the other stair room
        Vector2D directionAwayFromOther = roomToMove.getCenter().sub(otherStairRoom.getCenter()).normalize();

        // Direction 2: Away from cluster center
        Vector2D directionAwayFromCenter = roomToMove.getCenter().sub(clusterCenter).normalize();

        // Blend the two directions (favor the direction away from the other room)
        Vector2D pushDirection = directionAwayFromOther
                .add(directionAwayFromCenter.scale(0.3))
                .normalize();

        // Target distance: Push beyond cluster radius
        double targetDistance = clusterRadius * (1.2 + (attemptNumber * 0.15));

        // Calculate new position
        Vector2D newPosition = clusterCenter.add(pushDirection.scale(targetDistance));

        // Adjust for room size offset
        newPosition.x -= roomToMove.size.width / 2.0;
        // position holds the top-left corner, so half the room size is subtracted on both axes to
        // centre the room on the target.
        newPosition.y -= roomToMove.size.height / 2.0;

        // Update room position
        roomToMove.position.x = newPosition.x;
        roomToMove.position.y = newPosition.y;
    }
}
