/*
 * Places rectangular features inside a MapArea by searching candidate top-left cells and recording
 * each accepted one as a PlacedItem. The public tryPlace overloads lead into one loop that runs a
 * number of rounds. Each round shuffles the requests and keeps the first one that succeeds. A
 * dispatcher then picks a search from the request's PlacementLocation: a fixed edge row or column,
 * a wall-hugging scan, or a scan from a middle or random cell. Every search ends in
 * tryPlaceWithFeature, which turns room-local coordinates into absolute ones, asks
 * FeaturePositionFinder to accept the spot, reserves the tiles in the shared tileReservation grid
 * unless told to skip, and adds the item to the PlacementRequestResult. Reservations are written
 * into the grid as items are placed, so later attempts in the same call are checked against a grid
 * that already holds the earlier ones.
 */
package dot.mapgen3;

import dot.mapgen4.FeaturePositionFinder;
import dot.mapgen4.FeatureSpaceReserver;

import dalrovel.Utils;
import dalrovel.map.MapArea;

import java.util.ArrayList;

/**
 * Logic for placing sets of features
 * 
 * Fitting Map Features
 */
public class FeaturePlacement {

    /**
     * Places up to count copies of one request, then copies everything placed into room.features.
     * Items placed in rounds before a failed round are still added, so a false return can leave
     * the room partly filled.
     */
    public static boolean tryPlace(byte[][] tileReservation, boolean skipTileReservation, MapRoom room,
            PlacementRequest placement, int count) {
        MapArea mapArea = room.mapArea();
        PlacementRequestResult result = new PlacementRequestResult();
        boolean isSuccess = tryPlace(tileReservation, skipTileReservation, result, mapArea, placement, count);
        room.features.addAll(result.placedItems);
        return isSuccess;
    }

    /**
     * Wraps the single request in a new list, so the shuffle and removal done by the core loop
     * never touch caller data. Duplicates stay allowed, so the same request can fill every round.
     */
    public static boolean tryPlace(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result, MapArea mapArea,
            PlacementRequest placement, int count) {
        ArrayList<PlacementRequest> placements = new ArrayList<PlacementRequest>();
        placements.add(placement);
        return tryPlace(tileReservation, skipTileReservation, result, mapArea, placements, count, true);
    }

    /**
     * Tile reservation is on and the same request may be placed in more than one round.
     */
    public static boolean tryPlace(byte[][] tileReservation, MapRoom room, ArrayList<PlacementRequest> placements, int count) {
        return tryPlace(tileReservation, false, room, placements, count);
    }

    public static boolean tryPlace(byte[][] tileReservation, boolean skipTileReservation, MapRoom room,
            ArrayList<PlacementRequest> placements, int count) {
        MapArea mapArea = room.mapArea();
        PlacementRequestResult result = new PlacementRequestResult();
        boolean isSuccess = tryPlace(tileReservation, skipTileReservation, result, mapArea, placements, count);
        room.features.addAll(result.placedItems);
        return isSuccess;
    }

    /**
     * The caller supplies result and can read the items placed here; after the call its whole
     * placedItems list is appended to room.features.
     */
    public static boolean tryPlace(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result, MapRoom room,
            ArrayList<PlacementRequest> placements, int count) {
        MapArea mapArea = room.mapArea();
        boolean isSuccess = tryPlace(tileReservation, skipTileReservation, result, mapArea, placements, count, true);
        room.features.addAll(result.placedItems);
        return isSuccess;
    }

    /**
     * With allowDuplicates false each request is placed at most once, and the caller's list is
     * shuffled and shrunk in place by the core loop.
     */
    public static boolean tryPlace(byte[][] tileReservation, boolean skipTileReservation, MapRoom room, ArrayList<PlacementRequest> placements, int count,
            boolean allowDuplicates) {
        MapArea mapArea = room.mapArea();
        PlacementRequestResult result = new PlacementRequestResult();
        boolean isSuccess = tryPlace(tileReservation, skipTileReservation, result, mapArea, placements, count, allowDuplicates);
        room.features.addAll(result.placedItems);
        return isSuccess;
    }

    private static boolean tryPlace(byte[][] tileReservation, boolean skipTileReservation, MapArea mapArea, ArrayList<PlacementRequest> placements, int count) {
        return tryPlace(tileReservation, skipTileReservation, new PlacementRequestResult(), mapArea, placements, count);
    }

    private static boolean tryPlace(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result, MapArea mapArea,
            ArrayList<PlacementRequest> placements, int count) {
        return tryPlace(tileReservation, skipTileReservation, result, mapArea, placements, count, true);
    }

    private static boolean tryPlace(byte[][] tileReservation, boolean skipTileReservation, MapArea mapArea, ArrayList<PlacementRequest> placements, int count,
            boolean allowDuplicates) {
        return tryPlace(tileReservation, skipTileReservation, new PlacementRequestResult(), mapArea, placements, count, allowDuplicates);
    }

    /**
     * Each of count rounds shuffles placements and tries the requests in that order until one
     * succeeds. A round with no success ends the call with false, and a count of zero returns true
     * at once. Example with count 3, requests A and B and no duplicates: round 1 places B and
     * removes it, round 2 places A, and the now-empty list returns true before round 3. An empty
     * list with count above zero returns false in the first round.
     */
    protected static boolean tryPlace(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result, MapArea mapArea,
            ArrayList<PlacementRequest> placements, int count, boolean allowDuplicates) {
        for (int x = 0; x < count; x++) {
            // Reshuffling every round changes which request gets first pick of the free space;
            // this reorders the caller's own list.
            Utils.shuffle(placements);
            boolean didPlace = false;
            for (PlacementRequest placement : placements) {
                boolean isSuccess = tryPlace(tileReservation, skipTileReservation, result, mapArea, placement);
                if (isSuccess) {
                    didPlace = true;
                    if (!allowDuplicates) {
                        // Removing from the list being iterated works only because the loop is
                        // left straight after, by the return or the break below; going on with the
                        // for-each after a removal can make ArrayList's iterator throw
                        // ConcurrentModificationException.
                        placements.remove(placement);
                        if (placements.isEmpty()) {
                            return true;
                        }
                    }
                    // Ends the round at the first success, so count limits how many items are
                    // placed.
                    break;
                }
            }
            if (!didPlace)
                return false;
        }
        return true;
    }

    /**
     * The PlacedItem made here is not returned; its only lasting trace is the tile reservation,
     * and there is none when skipTileReservation is true.
     */
    public static boolean tryPlace(byte[][] tileReservation, boolean skipTileReservation, MapArea mapArea, PlacementRequest placement) {
        return tryPlace(tileReservation, skipTileReservation, new PlacementRequestResult(), mapArea, placement);
    }

    /**
     * Same single attempt with tile reservation always on.
     */
    public static boolean tryPlace(byte[][] tileReservation, MapArea mapArea, PlacementRequest placement) {
        return tryPlace(tileReservation, false, new PlacementRequestResult(), mapArea, placement);
    }

    /**
     * Sends one request to a search chosen by its location. Strict variants also demand an
     * unbroken run of the value 3 along one side of the feature. Edge variants use a fixed row or
     * column set back from the room edge. ExactCenter starts from the rounded middle and Center
     * from a random cell.
     */
    public static boolean tryPlace(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result, MapArea mapArea,
            PlacementRequest placement) {
        PlacementLocation location = placement.getLocation();
        switch (location) {
            case NorthFittedStrict: {
                return alignFeatureNorthFittedStrict(tileReservation, skipTileReservation, result, placement, mapArea);
            }
            case SouthFittedStrict: {
                return alignFeatureSouthFittedStrict(tileReservation, skipTileReservation, result, placement, mapArea);
            }
            case WestFittedStrict: {
                return alignFeatureWestFittedStrict(tileReservation, skipTileReservation, result, placement, mapArea);
            }
            case EastFittedStrict: {
                return alignFeatureEastFittedStrict(tileReservation, skipTileReservation, result, placement, mapArea);
            }
            case East:
            case North:
            case NorthFitted: {
                return alignFeatureNorthFitted(tileReservation, skipTileReservation, result, placement, mapArea);
            }
            case SouthFitted: {
                return alignFeatureSouthFitted(tileReservation, skipTileReservation, result, placement, mapArea);
            }
            case WestFitted: {
                return alignFeatureWestFitted(tileReservation, skipTileReservation, result, placement, mapArea);
            }
            case EastFitted: {
                return alignFeatureEastFitted(tileReservation, skipTileReservation, result, placement, mapArea);
            }
            case ExactCenter: {
                boolean isSuccess = placeCenter(tileReservation, skipTileReservation, result, placement.currentPlaceable(), mapArea, placement.getBuffer(), true,
                        placement.preferredAdjacency);
                return isSuccess;
            }
            case Center: {
                boolean isSuccess = placeCenter(tileReservation, skipTileReservation, result, placement.currentPlaceable(), mapArea, placement.getBuffer(), false,
                        placement.preferredAdjacency);
                return isSuccess;
            }
            case EastEdge: {
                return alignFeatureEast(tileReservation, result, placement, mapArea);
            }
            case WestEdge: {
                return alignFeatureWest(tileReservation, result, placement, mapArea);
            }
            case NorthEdge: {
                return alignFeatureNorth(tileReservation, result, placement, mapArea);
            }
            case SouthEdge: {
                return alignFeatureSouth(tileReservation, result, placement, mapArea);
            }
        }
        // Reached only for a location that no case handles.
        return false;
    }

    private static boolean alignFeatureNorth(byte[][] tileReservation, PlacementRequestResult result, PlacementRequest request, MapArea room) {
        // The row is the larger of edgeAlignment and the north buffer: edgeAlignment 1 and
        // buffer.north 2 give y = 2.
        int y = Math.max(request.edgeAlignment, request.getBuffer().north);
        return alignFeatureHorizontal(tileReservation, false, result, request, room, y);
    }

    private static boolean alignFeatureSouth(byte[][] tileReservation, PlacementRequestResult result, PlacementRequest request, MapArea room) {
        // Counts up from the bottom: room height 10, feature height 3 and a margin of 1 give y =
        // 6, so the feature covers rows 6 to 8 and row 9 stays clear.
        int y = room.size.height - request.currentPlaceable().height - Math.max(request.edgeAlignment, request.getBuffer().south);
        return alignFeatureHorizontal(tileReservation, false, result, request, room, y);
    }

    private static boolean alignFeatureWest(byte[][] tileReservation, PlacementRequestResult result, PlacementRequest request, MapArea room) {
        // The column is the larger of edgeAlignment and the west buffer, mirroring the north case.
        int x = Math.max(request.edgeAlignment, request.getBuffer().west);
        return alignFeatureVertical(tileReservation, false, result, request, room, x);
    }

    private static boolean alignFeatureEast(byte[][] tileReservation, PlacementRequestResult result, PlacementRequest request, MapArea room) {
        // Example: room width 12, feature width 4 and a margin of 2 give x = 6, so the feature
        // covers columns 6 to 9 and columns 10 and 11 stay clear.
        int x = room.size.width - request.currentPlaceable().width - Math.max(request.edgeAlignment, request.getBuffer().east);
        return alignFeatureVertical(tileReservation, false, result, request, room, x);
    }

    private static boolean alignFeatureNorthFitted(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result,
            PlacementRequest request, MapArea room) {
        return alignFeatureNorthFitted(tileReservation, skipTileReservation, result, request, room, false);
    }

    private static boolean alignFeatureNorthFittedStrict(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result,
            PlacementRequest request, MapArea room) {
        return alignFeatureNorthFitted(tileReservation, skipTileReservation, result, request, room, true);
    }

    /**
     * Tries every start column from 0 to room width minus feature width. It begins at a random
     * column and wraps round. For each column it looks down the feature's leftmost column for the
     * first row directly below a wall and offers that cell to tryPlaceWithFeature. The outer loop
     * lowers the adjacency demand one step at a time from preferredAdjacency to 0 and draws a new
     * random start each time, so cells that meet the stricter demand are tried first.
     */
    private static boolean alignFeatureNorthFitted(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result,
            PlacementRequest request, MapArea room, boolean isStrict) {
        Placeable feature = request.currentPlaceable();
        PlacementBuffer buffer = request.getBuffer();
        int y = 0;
        // Largest start column at which the feature still fits across the room; it is zero when
        // the feature is exactly as wide as the room.
        int width = room.size.width - feature.width;
        // randomly choose segment of the room to try and place the feature in.
        // For each remaining segment, then try to place it in order.
        for (int adjacency = request.preferredAdjacency; adjacency >= 0; adjacency--) {
            int xStart = Utils.randInt(0, width);
            for (int x = xStart; x <= width; x++) {
                int localX = request.getLocalX(room, x);
                int posX = room.position.x + localX;
                y = 0;
                // ADJUST DOWN UNTIL FREE
                while (tileReservation[posX][room.position.y + y - 1] != ReserveTileType.Wall) {
                    y++;
                    if (y >= room.size.height - 1) {
                        y = 0;
                        break;
                    }
                }
                // Steps past wall tiles at y itself, so the row above stays a wall and y lands on
                // the first non-wall row beneath it. Example: the room's top is grid row 5, rows 4
                // to 6 are walls and row 7 is not. The first loop stops at y = 0 because row 4 is
                // a wall, and this loop then moves on to y = 2.
                while (tileReservation[posX][room.position.y + y] == ReserveTileType.Wall) {
                    y++;
                    if (y >= room.size.height - 1) {
                        y = 0;
                        break;
                    }
                }
                // The search above looks at one column only. Strict mode also skips the cell
                // unless every tile across the feature's width in the row above y holds the value
                // 3.
                if (isStrict && !isFullWidthAgainstWall(tileReservation, room, localX, y, feature.width, feature.height, true)) {
                    continue;
                }
                // adjacency is passed on as the accessible-adjacency demand; a null result means
                // the cell was rejected and the scan moves on.
                PlacedItem placedFeature = tryPlaceWithFeature(tileReservation, skipTileReservation, result, feature, room, localX, y, buffer, adjacency);
                if (placedFeature != null) {
                    return true;
                }
            }
            // Wrap-around pass over the columns before the random start, with the same row search.
            for (int x = 0; x < xStart; x++) {
                int localX = request.getLocalX(room, x);
                int posX = room.position.x + localX;
                y = 0;
                // ADJUST DOWN UNTIL FREE
                while (tileReservation[posX][room.position.y + y - 1] != ReserveTileType.Wall) {
                    y++;
                    if (y >= room.size.height - 1) {
                        y = 0;
                        break;
                    }
                }
                while (tileReservation[posX][room.position.y + y] == ReserveTileType.Wall) {
                    y++;
                    if (y >= room.size.height - 1) {
                        y = 0;
                        break;
                    }
                }
                if (isStrict && !isFullWidthAgainstWall(tileReservation, room, localX, y, feature.width, feature.height, true)) {
                    continue;
                }
                PlacedItem placedFeature = tryPlaceWithFeature(tileReservation, skipTileReservation, result, feature, room, localX, y, buffer, adjacency);
                if (placedFeature != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean alignFeatureSouthFitted(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result, PlacementRequest request, MapArea room) {
        return alignFeatureSouthFitted(tileReservation, skipTileReservation, result, request, room, false);
    }

    private static boolean alignFeatureSouthFittedStrict(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result,
            PlacementRequest request, MapArea room) {
        return alignFeatureSouthFitted(tileReservation, skipTileReservation, result, request, room, true);
    }

    /**
     * Mirror of the north scan. y starts at room height minus feature height and moves up until
     * the tile at row y + 1 in this column is a wall, then past any wall tiles at y. If y reaches
     * 0, it resets to the starting row. Strict mode checks row y + 1 across the feature's width.
     */
    private static boolean alignFeatureSouthFitted(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result,
            PlacementRequest request, MapArea room, boolean isStrict) {
        Placeable feature = request.currentPlaceable();
        PlacementBuffer buffer = request.getBuffer();
        int y = 0;
        int width = room.size.width - feature.width;
        // randomly choose segment of the room to try and place the feature in.
        // For each remaining segment, then try to place it in order.
        for (int adjacency = request.preferredAdjacency; adjacency >= 0; adjacency--) {
            int xStart = Utils.randInt(0, width);
            for (int x = xStart; x <= width; x++) {
                int localX = request.getLocalX(room, x);
                int posX = room.position.x + localX;
                // Starting row: the lowest top row at which the feature's full height still fits
                // inside the room.
                y = room.size.height - feature.height;
                // ADJUST UP UNTIL FREE
                while (tileReservation[posX][room.position.y + y + 1] != ReserveTileType.Wall) {
                    y--;
                    if (y <= 0) {
                        y = room.size.height - feature.height;
                        break;
                    }
                }
                while (tileReservation[posX][room.position.y + y] == ReserveTileType.Wall) {
                    y--;
                    if (y <= 0) {
                        y = room.size.height - feature.height;
                        break;
                    }
                }
                if (isStrict && !isFullWidthAgainstWall(tileReservation, room, localX, y, feature.width, feature.height, false)) {
                    continue;
                }
                PlacedItem placedFeature = tryPlaceWithFeature(tileReservation, skipTileReservation, result, feature, room, localX, y, buffer, adjacency);
                if (placedFeature != null) {
                    return true;
                }
            }
            // Wrap-around pass over the columns before the random start.
            for (int x = 0; x < xStart; x++) {
                int localX = request.getLocalX(room, x);
                int posX = room.position.x + localX;
                y = room.size.height - feature.height;
                // ADJUST UP UNTIL FREE
                while (tileReservation[posX][room.position.y + y + 1] != ReserveTileType.Wall) {
                    y--;
                    if (y <= 0) {
                        y = room.size.height - feature.height;
                        break;
                    }
                }
                while (tileReservation[posX][room.position.y + y] == ReserveTileType.Wall) {
                    y--;
                    if (y <= 0) {
                        y = room.size.height - feature.height;
                        break;
                    }
                }
                if (isStrict && !isFullWidthAgainstWall(tileReservation, room, localX, y, feature.width, feature.height, false)) {
                    continue;
                }
                PlacedItem placedFeature = tryPlaceWithFeature(tileReservation, skipTileReservation, result, feature, room, localX, y, buffer, adjacency);
                if (placedFeature != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean alignFeatureWestFitted(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result,
            PlacementRequest request, MapArea room) {
        return alignFeatureWestFitted(tileReservation, skipTileReservation, result, request, room, false);
    }

    private static boolean alignFeatureWestFittedStrict(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result,
            PlacementRequest request, MapArea room) {
        return alignFeatureWestFitted(tileReservation, skipTileReservation, result, request, room, true);
    }

    /**
     * Works by rows, with a random start row and wrap-around. x starts at 0 and moves right until
     * the tile left of it is a wall, then past any wall tiles at x; if x reaches room width minus
     * 1, it resets to 0. Unlike the north and south scans, y is used directly as a room-local row,
     * without getLocalX.
     */
    private static boolean alignFeatureWestFitted(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result,
            PlacementRequest request, MapArea room, boolean isStrict) {
        Placeable feature = request.currentPlaceable();
        PlacementBuffer buffer = request.getBuffer();
        int x = 0;
        int height = room.size.height - feature.height;
        // randomly choose segment of the room to try and place the feature in.
        // For each remaining segment, then try to place it in order.
        for (int adjacency = request.preferredAdjacency; adjacency >= 0; adjacency--) {
            // The start row is drawn between 0 and height, the lowest top row that still fits;
            // rows before it are covered by the wrap-around loop.
            int yStart = Utils.randInt(0, height);
            for (int y = yStart; y <= height; y++) {
                x = 0;
                int posY = room.position.y + y;
                // ADJUST RIGHT UNTIL FREE
                while (tileReservation[room.position.x + x - 1][posY] != ReserveTileType.Wall) {
                    x++;
                    if (x >= room.size.width - 1) {
                        x = 0;
                        break;
                    }
                }
                while (tileReservation[room.position.x + x][posY] == ReserveTileType.Wall) {
                    x++;
                    if (x >= room.size.width - 1) {
                        x = 0;
                        break;
                    }
                }
                // Strict mode requires the value 3 in every tile of the column left of x, down the
                // feature's height.
                if (isStrict && !isFullHeightAgainstWall(tileReservation, room, x, y, feature.width, feature.height, true)) {
                    continue;
                }
                PlacedItem placedFeature = tryPlaceWithFeature(tileReservation, skipTileReservation, result, feature, room, x, y, buffer, adjacency);
                if (placedFeature != null) {
                    return true;
                }
            }
            for (int y = 0; y < yStart; y++) {
                x = 0;
                int posY = room.position.y + y;
                // ADJUST RIGHT UNTIL FREE
                while (tileReservation[room.position.x + x - 1][posY] != ReserveTileType.Wall) {
                    x++;
                    if (x >= room.size.width - 1) {
                        x = 0;
                        break;
                    }
                }
                while (tileReservation[room.position.x + x][posY] == ReserveTileType.Wall) {
                    x++;
                    if (x >= room.size.width - 1) {
                        x = 0;
                        break;
                    }
                }
                if (isStrict && !isFullHeightAgainstWall(tileReservation, room, x, y, feature.width, feature.height, true)) {
                    continue;
                }
                PlacedItem placedFeature = tryPlaceWithFeature(tileReservation, skipTileReservation, result, feature, room, x, y, buffer, adjacency);
                if (placedFeature != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean alignFeatureEastFitted(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result,
            PlacementRequest request, MapArea room) {
        return alignFeatureEastFitted(tileReservation, skipTileReservation, result, request, room, false);
    }

    private static boolean alignFeatureEastFittedStrict(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result,
            PlacementRequest request, MapArea room) {
        return alignFeatureEastFitted(tileReservation, skipTileReservation, result, request, room, true);
    }

    /**
     * Mirror of the west scan. x starts at room width minus feature width and moves left until the
     * tile at column x + 1 is a wall, then past any wall tiles at x. If x reaches 0, it resets to
     * the start column. Strict mode checks column x + 1 down the feature's height.
     */
    private static boolean alignFeatureEastFitted(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result,
            PlacementRequest request, MapArea room, boolean isStrict) {
        Placeable feature = request.currentPlaceable();
        PlacementBuffer buffer = request.getBuffer();
        int x = room.size.width - feature.width;
        int height = room.size.height - feature.height;
        // randomly choose segment of the room to try and place the feature in.
        // For each remaining segment, then try to place it in order.
        for (int adjacency = request.preferredAdjacency; adjacency >= 0; adjacency--) {
            int yStart = Utils.randInt(0, height);
            for (int y = yStart; y <= height; y++) {
                x = room.size.width - feature.width;
                int posY = room.position.y + y;
                // ADJUST LEFT UNTIL FREE
                while (tileReservation[room.position.x + x + 1][posY] != ReserveTileType.Wall) {
                    x--;
                    if (x <= 0) {
                        x = room.size.width - feature.width;
                        break;
                    }
                }
                while (tileReservation[room.position.x + x][posY] == ReserveTileType.Wall) {
                    x--;
                    if (x <= 0) {
                        x = room.size.width - feature.width;
                        break;
                    }
                }
                if (isStrict && !isFullHeightAgainstWall(tileReservation, room, x, y, feature.width, feature.height, false)) {
                    continue;
                }
                PlacedItem placedFeature = tryPlaceWithFeature(tileReservation, skipTileReservation, result, feature, room, x, y, buffer, adjacency);
                if (placedFeature != null) {
                    return true;
                }
            }
            // Wrap-around pass over the rows before the random start.
            for (int y = 0; y < yStart; y++) {
                x = room.size.width - feature.width;
                int posY = room.position.y + y;
                // ADJUST LEFT UNTIL FREE
                while (tileReservation[room.position.x + x + 1][posY] != ReserveTileType.Wall) {
                    x--;
                    if (x <= 0) {
                        x = room.size.width - feature.width;
                        break;
                    }
                }
                while (tileReservation[room.position.x + x][posY] == ReserveTileType.Wall) {
                    x--;
                    if (x <= 0) {
                        x = room.size.width - feature.width;
                        break;
                    }
                }
                if (isStrict && !isFullHeightAgainstWall(tileReservation, room, x, y, feature.width, feature.height, false)) {
                    continue;
                }
                PlacedItem placedFeature = tryPlaceWithFeature(tileReservation, skipTileReservation, result, feature, room, x, y, buffer, adjacency);
                if (placedFeature != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Used by the edge placements. y is fixed and only the column varies. It has the same
     * random-start wrap-around and adjacency relaxation as the fitted scans, but no wall search.
     */
    private static boolean alignFeatureHorizontal(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result,
            PlacementRequest request, MapArea room, int y) {
        Placeable feature = request.currentPlaceable();
        PlacementBuffer buffer = request.getBuffer();
        int x = 0;
        int width = room.size.width - feature.width;
        // randomly choose segment of the room to try and place the feature in.
        // For each remaining segment, then try to place it in order.
        for (int adjacency = request.preferredAdjacency; adjacency >= 0; adjacency--) {
            int xStart = Utils.randInt(0, width);
            for (int i = xStart; i <= width; i++) {
                x = request.getLocalX(room, i);
                PlacedItem placedFeature = tryPlaceWithFeature(tileReservation, skipTileReservation, result, feature, room, x, y, buffer, adjacency);
                if (placedFeature != null) {
                    return true;
                }
            }
            for (int i = 0; i < xStart; i++) {
                x = request.getLocalX(room, i);
                PlacedItem placedFeature = tryPlaceWithFeature(tileReservation, skipTileReservation, result, feature, room, x, y, buffer, adjacency);
                if (placedFeature != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Column version of alignFeatureHorizontal: x is fixed and rows are scanned from a random
     * start with wrap-around. Rows are used as given, without getLocalX.
     */
    private static boolean alignFeatureVertical(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result,
            PlacementRequest request, MapArea room, int x) {
        Placeable feature = request.currentPlaceable();
        PlacementBuffer buffer = request.getBuffer();
        int y = 0;
        int height = room.size.height - feature.height;
        // randomly choose segment of the room to try and place the feature in.
        // For each remaining segment, then try to place it in order.
        for (int adjacency = request.preferredAdjacency; adjacency >= 0; adjacency--) {
            int yStart = Utils.randInt(0, height);
            for (y = yStart; y <= height; y++) {
                PlacedItem placedFeature = tryPlaceWithFeature(tileReservation, skipTileReservation, result, feature, room, x, y, buffer, adjacency);
                if (placedFeature != null) {
                    return true;
                }
            }
            for (y = 0; y < yStart; y++) {
                PlacedItem placedFeature = tryPlaceWithFeature(tileReservation, skipTileReservation, result, feature, room, x, y, buffer, adjacency);
                if (placedFeature != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Places at the given room-local cell without asking FeaturePositionFinder, and always returns
     * true. It reserves through the reserveSpace overload that takes no adjacency and uses the
     * buffer argument rather than the request's own buffer.
     */
    public static boolean placeExact(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result, PlacementRequest placement,
            MapArea room, PlacementBuffer buffer, int x, int y) {
        int posX = room.position.x + x;
        int posY = room.position.y + y;
        PlacedItem placedFeature = new PlacedItem(placement.currentPlaceable(), posX, posY);
        if (!skipTileReservation) {
            FeatureSpaceReserver.reserveSpace(tileReservation, placedFeature, buffer);
        }
        result.placedItems.add(placedFeature);
        return true;
    }

    /**
     * A single checked attempt at one cell, using only the request's preferredAdjacency. Unlike
     * the search methods, it does not fall back to lower adjacency or to other cells.
     */
    public static boolean placeExactWithReservationCheck(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result,
            PlacementRequest placement, MapArea room, PlacementBuffer buffer, int x, int y) {
        PlacedItem placedFeature = tryPlaceWithFeature(tileReservation, skipTileReservation, result, placement.currentPlaceable(), room, x, y, buffer,
                placement.preferredAdjacency);
        if (placedFeature == null) {
            return false;
        }
        return true;
    }

    /**
     * Scans candidate top-left cells row by row. It starts at the rounded middle of the room when
     * exact is true, otherwise at a random cell within the buffered bounds, and then wraps round
     * to the top rows. Each adjacency round, from preferredAdjacency down to 0, repeats the scan;
     * in exact mode the start cell is the same every round.
     */
    private static boolean placeCenter(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result, Placeable feature,
            MapArea room, PlacementBuffer buffer, boolean exact, int preferredAdjacency) {
        // BUFFER WALLS
        int maxY = room.size.height - feature.height - buffer.south + 1;
        // maxY and maxX are exclusive bounds in the loops below. Example: height 10, feature
        // height 3 and buffers of 1 on north and south give minY 1 and maxY 7, so rows 1 to 6 are
        // tried; a feature at row 6 ends at row 8, leaving row 9 as buffer.
        int minY = buffer.north;
        // A negative buffered span leaves no row that can hold the feature, so nothing is tried.
        if (maxY < minY) {
            return false;
        }
        // BUFFER VERTICAL WALLS
        int maxX = room.size.width - feature.width - buffer.east + 1;
        int minX = buffer.west;
        if (maxX < minX) {
            return false;
        }
        // set initial adjacency preference
        for (int adjacency = preferredAdjacency; adjacency >= 0; adjacency--) {
            int startingY;
            int startingX;
            // MIDDLE ALIGNED
            if (exact) {
                // Example: height 10 and feature height 3 give Math.round(3.5) = 4, and width 12
                // with feature width 4 gives 4. Math.round of a double returns a long, hence the
                // cast.
                startingY = (int) Math.round((double) (room.size.height - feature.height) / 2);
                startingX = (int) Math.round((double) (room.size.width - feature.width) / 2);
            }
            // RANDOMLY ALIGNED
            else {
                // Random start drawn from the buffered bounds; the scans below only try rows and
                // columns below maxY and maxX.
                startingY = Utils.randInt(minY, maxY);
                startingX = Utils.randInt(minX, maxX);
            }
            // The first pass scans row-major from the start cell to the end. Only the starting row
            // begins at startingX; later rows begin at column minX.
            for (int y = startingY; y < maxY; y++) {
                int x = minX;
                if (y == startingY) {
                    x = startingX;
                }
                for (; x < maxX; x++) {
                    PlacedItem placedFeature = tryPlaceWithFeature(tileReservation, skipTileReservation, result, feature, room, x, y, buffer, adjacency);
                    if (placedFeature != null) {
                        return true;
                    }
                }
            }
            // The wrap-around pass covers rows minY through startingY, so the starting row is scanned
            // a second time from column minX.
            for (int y = minY; y <= startingY; y++) {
                for (int x = minX; x < maxX; x++) {
                    PlacedItem placedFeature = tryPlaceWithFeature(tileReservation, skipTileReservation, result, feature, room, x, y, buffer, adjacency);
                    if (placedFeature != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Turns room-local x and y into absolute grid coordinates and lets FeaturePositionFinder
     * decide whether the feature fits there with the given buffer and adjacency demand. On success
     * it records a PlacedItem at the absolute position. On rejection it returns null and adds
     * nothing to result or to the grid itself.
     */
    public static PlacedItem tryPlaceWithFeature(byte[][] tileReservation, boolean skipTileReservation, PlacementRequestResult result, Placeable feature,
            MapArea room, int x, int y, PlacementBuffer buffer, int accessibleAdjacency) {
        int posX = room.position.x + x;
        int posY = room.position.y + y;
        boolean isSuccess = FeaturePositionFinder.tryPlace(tileReservation, feature, posX, posY, buffer, accessibleAdjacency);
        if (!isSuccess) {
            return null;
        }

        PlacedItem newFeature = new PlacedItem(feature, posX, posY);
        // Reserving marks the item's tiles in the shared grid. With skipTileReservation true, the
        // item is still returned and listed in result, but later checks against the grid will not
        // account for it.
        if (!skipTileReservation) {
            FeatureSpaceReserver.reserveSpace(tileReservation, newFeature, buffer, accessibleAdjacency);
        }
        result.placedItems.add(newFeature);
        return newFeature;
    }

    /**
     * Checks row y - 1 when isNorth is true, otherwise row y + 1, across width columns starting at
     * x. Coordinates are room-local and are offset by room.position here. The result is true only
     * if every tile holds the value 3, and a width of 0 gives true.
     */
    private static boolean isFullWidthAgainstWall(byte[][] tileReservation, MapArea room, int x, int y, int width, int height, boolean isNorth) {
        for (int i = 0; i < width; i++) {
            int checkX = room.position.x + x + i;
            int checkY = room.position.y + y + (isNorth ? -1 : 1);
            byte tile = tileReservation[checkX][checkY];
            if (tile != 3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Column version: checks column x - 1 when isWest is true, otherwise column x + 1, over height
     * rows starting at y. The result is true only if every tile there holds the value 3.
     */
    private static boolean isFullHeightAgainstWall(byte[][] tileReservation, MapArea room, int x, int y, int width, int height, boolean isWest) {
        for (int i = 0; i < height; i++) {
            int checkX = room.position.x + x + (isWest ? -1 : 1);
            int checkY = room.position.y + y + i;
            byte tile = tileReservation[checkX][checkY];
            if (tile != 3) {
                return false;
            }
        }
        return true;
    }
}
