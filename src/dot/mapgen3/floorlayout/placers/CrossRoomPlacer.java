/*
 * Lays rooms out as a plus shape. The central room is centred on the area, then four arms run up,
 * down, right and left from it, and an optional cluster of rooms is packed beside the last room of
 * each arm. Every method writes positions straight into the MapRoom objects and adds two-way links
 * through connectedRooms. Each arm is measured from the central room's position, so that room must
 * be placed before any line is placed.
 */
package dot.mapgen3.floorlayout.placers;

import dot.mapgen3.MapRoom;

import dalrovel.Utils;
import dalrovel.map.HorizontalLineDirection;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.VerticalLineDirection;

import java.util.ArrayList;
import java.util.Collections;

public class CrossRoomPlacer {

    /**
     * Gap kept between neighbouring rooms along an arm.
     */
    private double buffer = 5;
    /**
     * Gap between a cluster room and the arm's end room, and between neighbouring cluster rooms in
     * the same row or column.
     */
    private double clusterBuffer = 1;

    private void placeHorizontalLine(double verticalCenter, MapRoom centralRoom, HorizontalLineDirection direction, ArrayList<MapRoom> rooms, ArrayList<MapRoom> clusterRooms) {
        // For Left, a reversed copy is walked, so the caller's list keeps its order and its last
        // room ends up next to the centre.
        if (direction == HorizontalLineDirection.Left)
            Collections.reverse(rooms = new ArrayList<>(rooms));
        double x = 0;
        MapRoom lastRoom = centralRoom;
        ArrayList<MapRoom> connectLater = new ArrayList<>();
        connectLater.add(centralRoom);
        // Each room is placed against the previous one. For Right, a previous room at x=10 with
        // width 8 gives x=10+8+5=23. For Left, a previous room at x=10 and this room's width 6
        // give x=10-6-5=-1.
        for (MapRoom room : rooms) {
            if (direction == HorizontalLineDirection.Right) {
                x = lastRoom.position.x + lastRoom.size.width;
                x += buffer;
            } else {
                x = lastRoom.position.x - room.size.width;
                x -= buffer;
            }
            room.position.x = x;
            room.position.y = verticalCenter - Utils.half(room.size.height);
            // Together with this back link, the loop below adds the forward link, so each
            // neighbouring pair is joined both ways, including the central room and the first arm
            // room.
            room.connectedRooms.add(lastRoom);

            connectLater.add(room);
            lastRoom = room;
        }
        for (int i = 0; i < connectLater.size() - 1; i++) {
            MapRoom a = connectLater.get(i);
            MapRoom b = connectLater.get(i + 1);
            a.connectedRooms.add(b);
        }

        // The cluster hangs off the last placed room, or off the central room itself when the arm
        // list is empty.
        if (clusterRooms != null) placeHorizontalCluster(lastRoom, direction, clusterRooms);
    }

    private void placeHorizontalCluster(MapRoom corridor, HorizontalLineDirection direction, ArrayList<MapRoom> rooms) {
        if (direction == HorizontalLineDirection.Left)
            Collections.reverse(rooms = new ArrayList<>(rooms));

        // Example: an end room at y=40 with height 10 gives yAbove=39 and yBelow=51, so a room 4
        // high placed above sits at y=35.
        double yAbove = corridor.position.y - clusterBuffer;
        double yBelow = corridor.position.y + corridor.size.height + clusterBuffer;

        double xAboveBase, xBase, xBelowBase;
        // Clusters grow outward from the end room's inner edge: for Right from its left edge going
        // right, for Left from its right edge going left.
        if (direction == HorizontalLineDirection.Left)
            xBase = corridor.position.x + corridor.size.width;
        else
            xBase = corridor.position.x;

        xBelowBase = xAboveBase = xBase;

        // Each room has a 3 in 6 chance of going in the upper row, otherwise it goes in the lower
        // row. Each row keeps its own running x, so the two rows pack independently.
        for (MapRoom room : rooms) {
            int d6 = Utils.randInt(1, 6);
            VerticalLineDirection verticalDirection;
            if (d6 <= 3)
                verticalDirection = VerticalLineDirection.Up;
            else
                verticalDirection = VerticalLineDirection.Down;

            double x, y;
            if (verticalDirection == VerticalLineDirection.Up) {
                x = xAboveBase;
                y = yAbove - room.size.height;
            } else {
                x = xBelowBase;
                y = yBelow;
            }

            if (direction == HorizontalLineDirection.Left)
                x -= room.size.width;

            room.position.x = x;
            room.position.y = y;

            // Moves this row's base past the room plus clusterBuffer; for Left, x already holds
            // the room's left edge.
            if (direction == HorizontalLineDirection.Left)
                x -= clusterBuffer;
            else {
                x += room.size.width;
                x += clusterBuffer;
            }

            if (verticalDirection == VerticalLineDirection.Up)
                xAboveBase = x;
            else
                xBelowBase = x;

            corridor.connectedRooms.add(room);
            room.connectedRooms.add(corridor);
        }
    }

    /**
     * Unlike the horizontal case, the list is walked in its own order for both directions.
     */
    private void placeVerticalLine(double horizontalCenter, MapRoom centralRoom, VerticalLineDirection direction, ArrayList<MapRoom> rooms, ArrayList<MapRoom> clusterRooms) {
        double y = 0;
        MapRoom lastRoom = centralRoom;
        ArrayList<MapRoom> connectLater = new ArrayList<>();
        connectLater.add(centralRoom);
        for (MapRoom room : rooms) {
            if (direction == VerticalLineDirection.Up) {
                y = lastRoom.position.y - room.size.height;
                y -= buffer;
            } else {
                y = lastRoom.position.y + lastRoom.size.height;
                y += buffer;
            }
            room.position.x = horizontalCenter - Utils.half(room.size.width);
            room.position.y = y;
            room.connectedRooms.add(lastRoom);

            connectLater.add(room);
            lastRoom = room;
        }
        for (int i = 0; i < connectLater.size() - 1; i++) {
            MapRoom a = connectLater.get(i);
            MapRoom b = connectLater.get(i + 1);
            a.connectedRooms.add(b);
        }

        if (clusterRooms != null) placeVerticalCluster(lastRoom, direction, clusterRooms);
    }

    /**
     * Mirrors placeHorizontalCluster with the axes swapped. Rooms go left or right of the end
     * room, and each column stacks from the room's top edge downward for Down, or from its bottom
     * edge upward for Up.
     */
    private void placeVerticalCluster(MapRoom corridor, VerticalLineDirection direction, ArrayList<MapRoom> rooms) {
        double xLeft = corridor.position.x - clusterBuffer;
        double xRight = corridor.position.x + corridor.size.width + clusterBuffer;

        double yLeftBase, yBase, yRightBase;
        if (direction == VerticalLineDirection.Up)
            yBase = corridor.position.y + corridor.size.height;
        else
            yBase = corridor.position.y;

        yLeftBase = yRightBase = yBase;

        for (MapRoom room : rooms) {
            int d6 = Utils.randInt(1, 6);
            HorizontalLineDirection horizontalDirection;
            if (d6 <= 3)
                horizontalDirection = HorizontalLineDirection.Left;
            else
                horizontalDirection = HorizontalLineDirection.Right;

            double x, y;
            if (horizontalDirection == HorizontalLineDirection.Left) {
                x = xLeft - room.size.width;
                y = yLeftBase;
            } else {
                x = xRight;
                y = yRightBase;
            }

            // For Up, the base marks the bottom of the stack, so the room is lifted by its own
            // height.
            if (direction == VerticalLineDirection.Up) {
                y -= room.size.height;
            }

            room.position.x = x;
            room.position.y = y;

            if (direction == VerticalLineDirection.Up)
                y -= clusterBuffer;
            else {
                y += room.size.height;
                y += clusterBuffer;
            }

            if (horizontalDirection == HorizontalLineDirection.Left)
                yLeftBase = y;
            else
                yRightBase = y;

            corridor.connectedRooms.add(room);
            room.connectedRooms.add(corridor);
        }
    }

    /**
     * The central room is positioned first because every arm measures from it; the four arms do
     * not depend on each other.
     */
    public void placeCrossRooms(MapArea area, CrossRoomPlacerRooms rooms) {
        MapPosition center = area.getCenter();
        MapRoom centralRoom = rooms.crossCentralRoom;
        centralRoom.position.x = center.x - Utils.half(centralRoom.size.width);
        centralRoom.position.y = center.y - Utils.half(centralRoom.size.height);
        placeVerticalLine(center.x, centralRoom, VerticalLineDirection.Up, rooms.crossUpRooms, rooms.crossUpClusterRooms);
        placeVerticalLine(center.x, centralRoom, VerticalLineDirection.Down, rooms.crossDownRooms, rooms.crossDownClusterRooms);
        placeHorizontalLine(center.y, centralRoom, HorizontalLineDirection.Right, rooms.crossRightRooms, rooms.crossRightClusterRooms);
        placeHorizontalLine(center.y, centralRoom, HorizontalLineDirection.Left, rooms.crossLeftRooms, rooms.crossLeftClusterRooms);
    }

}
