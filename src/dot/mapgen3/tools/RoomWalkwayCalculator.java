/*
 * Marks tiles in a map's tileReservation grid around a rectangular room's openings and finds torch
 * spots beside them. The working methods walk the room's perimeter index by index through
 * MapUtil.countEdge and shift each room-relative result by the room's position. A perimeter tile
 * counts as touching a hallway when the tile just outside it on that side passes a reservation
 * test. The reserve methods mark the edge tile plus a strip running into the room, the walkway
 * methods join several openings with Buffer tiles, and getTorchSpots turns switches between open
 * and closed edge stretches into torch positions. All methods read and write the shared map grid
 * directly, and the four buffer flags are instance state read by determineWalkway.
 */
package dot.mapgen3.tools;

import dot.mapgen3.MapUtil;
import dot.mapgen3.ReserveTileType;
import dot.mapgen3.events.MapGenContext;

import dalrovel.Utils;
import dalrovel.map.Direction;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapPositionDirection;

import java.util.ArrayList;

/**
 * Holds no map state of its own; only the four buffer flags persist between calls, so one instance
 * reused for several rooms keeps any flag set earlier.
 */
public class RoomWalkwayCalculator {

    /**
     * Read only by determineWalkway: when true, a top-row perimeter tile is drawn one row inward
     * (relative row 0 becomes 1) so the walkway does not run along the north wall; it defaults to
     * true, unlike the other three.
     */
    public boolean northBuffer = true;
    /**
     * Same as northBuffer for the bottom row, moved from height - 1 to height - 2; the west and
     * east flags do the same for the first and last columns.
     */
    public boolean southBuffer = false;
    public boolean westBuffer = false;
    public boolean eastBuffer = false;

    /**
     * Size 1 makes the inward loops empty, so only the edge tiles that face an opening are
     * reserved.
     */
    public void reserveTileInFrontOfDoor(MapGenContext map, MapArea area) {
        reserveTileInFrontOfDoor(map, area, 1);
    }

    /**
     * For each perimeter tile whose outward neighbour is not Wall, reserves that tile and the next
     * size - 1 tiles straight into the room, skipping Wall tiles. The neighbour lookups index p.x
     * - 1, p.x + 1, p.y - 1 and p.y + 1, so the room needs at least one grid cell on every side or
     * the array access throws. Example with size 3: a west-wall tile at (10, 4) with an open (9,
     * 4) reserves (11, 4), (12, 4) and finally (10, 4).
     */
    public void reserveTileInFrontOfDoor(MapGenContext map, MapArea area, int size) {
        int perimeter = area.size.getPerimeterLength();
        MapPosition p;
        for (int x = 0; x < perimeter; x++) {
            // countEdge gives a room-relative position for perimeter index x; adding the room
            // position turns it into a grid coordinate.
            p = MapUtil.countEdge(area.size, x);
            p.x += area.position.x;
            p.y += area.position.y;
            boolean touchesHallway = false;
            // West and east are exclusive through the else, so in a one-column room every tile is
            // handled as west wall only.
            if (p.x == area.position.x) {
                // west wall
                touchesHallway = map.tileReservation[p.x - 1][p.y] != ReserveTileType.Wall;
                if (touchesHallway) {
                    for (int t = 1; t < size; t++) {
                        // reserve the tiles in front
                        if (map.tileReservation[p.x + t][p.y] != ReserveTileType.Wall) {
                            map.tileReservation[p.x + t][p.y] = ReserveTileType.Reserved;
                        }
                    }
                }
            } else {
                if (p.x == area.x2() - 1) {
                    //east wall
                    touchesHallway = map.tileReservation[p.x + 1][p.y] != ReserveTileType.Wall;
                    if (touchesHallway) {
                        for (int t = 1; t < size; t++) {
                            // reserve the tiles in front
                            if (map.tileReservation[p.x - t][p.y] != ReserveTileType.Wall) {
                                map.tileReservation[p.x - t][p.y] = ReserveTileType.Reserved;
                            }
                        }
                    }
                }
            }
            // touchesHallway is OR-ed here, so a corner tile already open on its west or east side
            // also reserves the strip running south or north from it, even when its north or south
            // neighbour is Wall.
            if (p.y == area.position.y) {
                // north wall
                touchesHallway = touchesHallway || map.tileReservation[p.x][p.y - 1] != ReserveTileType.Wall;
                if (touchesHallway) {
                    for (int t = 1; t < size; t++) {
                        // reserve the tiles in front
                        if (map.tileReservation[p.x][p.y + t] != ReserveTileType.Wall) {
                            map.tileReservation[p.x][p.y + t] = ReserveTileType.Reserved;
                        }
                    }
                }
            } else {
                if (p.y == area.y2() - 1) {
                    //south wall
                    touchesHallway = touchesHallway || map.tileReservation[p.x][p.y + 1] != ReserveTileType.Wall;
                    if (touchesHallway) {
                        for (int t = 1; t < size; t++) {
                            // reserve the tiles in front
                            if (map.tileReservation[p.x][p.y - t] != ReserveTileType.Wall) {
                                map.tileReservation[p.x][p.y - t] = ReserveTileType.Reserved;
                            }
                        }
                    }
                }
            }
            // The edge tile itself is reserved last, after the strips, and only if it is not Wall.
            if (touchesHallway && map.tileReservation[p.x][p.y] != ReserveTileType.Wall) {
                map.tileReservation[p.x][p.y] = ReserveTileType.Reserved;
            }
        }
    }

    /**
     * Delegates to reserveTileInFrontOfDoor with size 2: the edge tile plus one tile inward for
     * each opening, with no random side column.
     */
    public void reserve2TilesInFrontOfDoor(MapGenContext map, MapArea area) {
        reserveTileInFrontOfDoor(map, area, 2);
    }

    /**
     * Also reserves the outside neighbour and makes the strip two tiles wide. whichSide is picked
     * once per call, so every opening of the room gets its extra column on the same side. The loop
     * starts at t = 0, so size tiles are covered beginning with the edge tile. Example with size 2
     * and whichSide -1 on a north-wall tile at (6, 3): (6, 2) outside, then (6, 3), (5, 3), (6,
     * 4), (5, 4).
     */
    public void reserve2TilesInFrontOfDoor(MapGenContext map, MapArea area, int size) {
        int perimeter = area.size.getPerimeterLength();
        MapPosition p;
        int whichSide = 1;
        // Flips the side to -1 when Utils.roll(0.5) returns true.
        if (Utils.roll(0.5)) {
            whichSide *= -1;
        }
        for (int x = 0; x < perimeter; x++) {
            p = MapUtil.countEdge(area.size, x);
            p.x += area.position.x;
            p.y += area.position.y;
            boolean touchesHallway = false;
            if (p.x == area.position.x) {
                // west wall
                touchesHallway = map.tileReservation[p.x - 1][p.y] != ReserveTileType.Wall;
                if (touchesHallway) {
                    // No Wall check is needed here: this branch only runs when this neighbour was
                    // just found not to be Wall.
                    map.tileReservation[p.x - 1][p.y] = ReserveTileType.Reserved;
                    for (int t = 0; t < size; t++) {
                        // reserve the tiles in front
                        if (map.tileReservation[p.x + t][p.y] != ReserveTileType.Wall) {
                            map.tileReservation[p.x + t][p.y] = ReserveTileType.Reserved;
                            // The side tile is written without checking its current value; only
                            // the tile on the strip's own line is tested for Wall.
                            map.tileReservation[p.x + t][p.y + whichSide] = ReserveTileType.Reserved;
                        }
                    }
                }
            } else {
                if (p.x == area.x2() - 1) {
                    //east wall
                    touchesHallway = map.tileReservation[p.x + 1][p.y] != ReserveTileType.Wall;
                    if (touchesHallway) {
                        map.tileReservation[p.x + 1][p.y] = ReserveTileType.Reserved;
                        for (int t = 0; t < size; t++) {
                            // reserve the tiles in front
                            if (map.tileReservation[p.x - t][p.y] != ReserveTileType.Wall) {
                                map.tileReservation[p.x - t][p.y] = ReserveTileType.Reserved;
                                map.tileReservation[p.x - t][p.y + whichSide] = ReserveTileType.Reserved;
                            }
                        }
                    }
                }
            }
            if (p.y == area.position.y) {
                // north wall
                touchesHallway = touchesHallway || map.tileReservation[p.x][p.y - 1] != ReserveTileType.Wall;
                if (touchesHallway) {
                    // Unlike the west and east branches, this guard is needed because
                    // touchesHallway may already be true from a west or east opening at a corner
                    // while the north neighbour is Wall.
                    if (map.tileReservation[p.x][p.y - 1] != ReserveTileType.Wall) {
                        map.tileReservation[p.x][p.y - 1] = ReserveTileType.Reserved;
                    }
                    for (int t = 0; t < size; t++) {
                        // reserve the tiles in front
                        if (map.tileReservation[p.x][p.y + t] != ReserveTileType.Wall) {
                            map.tileReservation[p.x][p.y + t] = ReserveTileType.Reserved;
                            map.tileReservation[p.x + whichSide][p.y + t] = ReserveTileType.Reserved;
                        }
                    }
                }
            } else {
                if (p.y == area.y2() - 1) {
                    //south wall
                    touchesHallway = touchesHallway || map.tileReservation[p.x][p.y + 1] != ReserveTileType.Wall;
                    if (touchesHallway) {
                        if (map.tileReservation[p.x][p.y + 1] != ReserveTileType.Wall) {
                            map.tileReservation[p.x][p.y + 1] = ReserveTileType.Reserved;
                        }
                        for (int t = 0; t < size; t++) {
                            // reserve the tiles in front
                            if (map.tileReservation[p.x][p.y - t] != ReserveTileType.Wall) {
                                map.tileReservation[p.x][p.y - t] = ReserveTileType.Reserved;
                                map.tileReservation[p.x + whichSide][p.y - t] = ReserveTileType.Reserved;
                            }
                        }
                    }
                }
            }
            if (touchesHallway && map.tileReservation[p.x][p.y] != ReserveTileType.Wall) {
                map.tileReservation[p.x][p.y] = ReserveTileType.Reserved;
            }
        }
    }

    /**
     * Size 1 reserves a single three-tile row at each opening, plus the tile outside it.
     */
    public void reserve3TilesInFrontOfDoor(MapGenContext map, MapArea area) {
        reserve3TilesInFrontOfDoor(map, area, 1);
    }

    /**
     * Like the two-wide variant but reserves both neighbours along the wall, giving a
     * three-tile-wide strip centred on each opening, with nothing random. Example with size 1 on
     * an east-wall tile at (15, 8): (16, 8) outside, then (15, 8), (15, 9), (15, 7).
     */
    public void reserve3TilesInFrontOfDoor(MapGenContext map, MapArea area, int size) {
        int perimeter = area.size.getPerimeterLength();
        MapPosition p;
        for (int x = 0; x < perimeter; x++) {
            p = MapUtil.countEdge(area.size, x);
            p.x += area.position.x;
            p.y += area.position.y;
            boolean touchesHallway = false;
            if (p.x == area.position.x) {
                // west wall
                touchesHallway = map.tileReservation[p.x - 1][p.y] != ReserveTileType.Wall;
                if (touchesHallway) {
                    map.tileReservation[p.x - 1][p.y] = ReserveTileType.Reserved;
                    for (int t = 0; t < size; t++) {
                        // reserve the tiles in front
                        if (map.tileReservation[p.x + t][p.y] != ReserveTileType.Wall) {
                            map.tileReservation[p.x + t][p.y] = ReserveTileType.Reserved;
                            map.tileReservation[p.x + t][p.y + 1] = ReserveTileType.Reserved;
                            map.tileReservation[p.x + t][p.y - 1] = ReserveTileType.Reserved;
                        }
                    }
                }
            } else {
                if (p.x == area.x2() - 1) {
                    //east wall
                    touchesHallway = map.tileReservation[p.x + 1][p.y] != ReserveTileType.Wall;
                    if (touchesHallway) {
                        map.tileReservation[p.x + 1][p.y] = ReserveTileType.Reserved;
                        for (int t = 0; t < size; t++) {
                            // reserve the tiles in front
                            if (map.tileReservation[p.x - t][p.y] != ReserveTileType.Wall) {
                                map.tileReservation[p.x - t][p.y] = ReserveTileType.Reserved;
                                map.tileReservation[p.x - t][p.y + 1] = ReserveTileType.Reserved;
                                map.tileReservation[p.x - t][p.y - 1] = ReserveTileType.Reserved;
                            }
                        }
                    }
                }
            }
            if (p.y == area.position.y) {
                // north wall
                touchesHallway = touchesHallway || map.tileReservation[p.x][p.y - 1] != ReserveTileType.Wall;
                if (touchesHallway) {
                    if (map.tileReservation[p.x][p.y - 1] != ReserveTileType.Wall) {
                        map.tileReservation[p.x][p.y - 1] = ReserveTileType.Reserved;
                    }
                    for (int t = 0; t < size; t++) {
                        // reserve the tiles in front
                        if (map.tileReservation[p.x][p.y + t] != ReserveTileType.Wall) {
                            map.tileReservation[p.x][p.y + t] = ReserveTileType.Reserved;
                            map.tileReservation[p.x + 1][p.y + t] = ReserveTileType.Reserved;
                            map.tileReservation[p.x - 1][p.y + t] = ReserveTileType.Reserved;
                        }
                    }
                }
            } else {
                if (p.y == area.y2() - 1) {
                    //south wall
                    touchesHallway = touchesHallway || map.tileReservation[p.x][p.y + 1] != ReserveTileType.Wall;
                    if (touchesHallway) {
                        if (map.tileReservation[p.x][p.y + 1] != ReserveTileType.Wall) {
                            map.tileReservation[p.x][p.y + 1] = ReserveTileType.Reserved;
                        }
                        for (int t = 0; t < size; t++) {
                            // reserve the tiles in front
                            if (map.tileReservation[p.x][p.y - t] != ReserveTileType.Wall) {
                                map.tileReservation[p.x][p.y - t] = ReserveTileType.Reserved;
                                map.tileReservation[p.x + 1][p.y - t] = ReserveTileType.Reserved;
                                map.tileReservation[p.x - 1][p.y - t] = ReserveTileType.Reserved;
                            }
                        }
                    }
                }
            }
            if (touchesHallway && map.tileReservation[p.x][p.y] != ReserveTileType.Wall) {
                map.tileReservation[p.x][p.y] = ReserveTileType.Reserved;
            }
        }
    }

    /**
     * Scans the perimeter for points where the edge switches between facing an opening and facing
     * Wall, and asks findValidTorchSpot for a spot at each switch, so torches land beside
     * doorways. The loop runs two indices past the last perimeter index, while corner detection
     * wraps through x % perimeter. Corner indices and the index right after a corner only record
     * state and never produce a torch.
     */
    public ArrayList<MapPositionDirection> getTorchSpots(MapGenContext map, MapArea area) {
        int perimeter = area.size.getPerimeterLength();
        MapPosition p;
        ArrayList<MapPositionDirection> torchSpots = new ArrayList<>();
        boolean touchesHallway;
        // State carried from the previous index; the corner flag starts true, and index 0 is
        // itself a corner (c1), so the first indices only record state.
        boolean lastIteractionTouchesHallway = false;
        boolean lastIterationWasCorner = true;
        boolean isCorner;
        int compare;
        MapPositionDirection torchSpot;
        // Perimeter indices treated as corners. Example: a 5 by 4 room gives c1 = 0, c2 = 5, c3 =
        // 8, c4 = 12.
        int c1 = 0;
        int c2 = area.size.width;
        int c3 = c2 + area.size.height - 1;
        int c4 = c3 + area.size.width - 1;
        // Must run before the loop: a zero perimeter would make x % perimeter throw
        // ArithmeticException.
        if (area.size.width == 0 || area.size.height == 0) {
            return torchSpots;
        }
        if (perimeter <= 0) {
            return torchSpots;
        }
        Direction dir;
        for (int x = 0; x <= perimeter + 1; x++) {
            p = MapUtil.countEdge(area.size, x);
            p.x += area.position.x;
            p.y += area.position.y;
            compare = x % perimeter;
            isCorner = compare == c1 || compare == c2 || compare == c3 || compare == c4;
            touchesHallway = false;
            // North is the default when no side matches; west or east set it first, and a north or
            // south match then overrides both dir and touchesHallway, so a tile on two walls is
            // judged by its north or south side only.
            dir = Direction.North;
            if (p.x == area.position.x) {
                // west wall
                dir = Direction.West;
                touchesHallway = map.tileReservation[p.x - 1][p.y] != ReserveTileType.Wall;
            } else {
                if (p.x == area.x2() - 1) {
                    //east wall
                    dir = Direction.East;
                    touchesHallway = map.tileReservation[p.x + 1][p.y] != ReserveTileType.Wall;
                }
            }
            if (p.y == area.position.y) {
                // north wall
                dir = Direction.North;
                touchesHallway = map.tileReservation[p.x][p.y - 1] != ReserveTileType.Wall;
            } else {
                if (p.y == area.y2() - 1) {
                    //south wall
                    dir = Direction.South;
                    touchesHallway = map.tileReservation[p.x][p.y + 1] != ReserveTileType.Wall;
                }
            }
            if (isCorner) {
                lastIterationWasCorner = isCorner;
                lastIteractionTouchesHallway = touchesHallway;
                continue;
            }
            // The tile right after a corner is skipped as well, so no torch is placed from it;
            // only its state is carried forward.
            if (lastIterationWasCorner) {
                lastIterationWasCorner = isCorner;
                lastIteractionTouchesHallway = touchesHallway;
                continue;
            }
            // When an opening has just ended, the search starts from the current closed tile; when
            // one has just started, the else branch recomputes the previous, closed index and
            // searches from there using the current tile's direction. Example: edge indices 6 and
            // 7 open, 5 and 8 closed gives searches from index 5 (at x = 6) and from index 8.
            if (!touchesHallway) {
                if (lastIteractionTouchesHallway) {
                    torchSpot = findValidTorchSpot(map, p, area, dir);
                    if (torchSpot != null) {
                        torchSpots.add(torchSpot);
                    }
                }
            } else {
                if (!lastIteractionTouchesHallway && x >= 0) {
                    p = MapUtil.countEdge(area.size, x - 1);
                    p.x += area.position.x;
                    p.y += area.position.y;
                    torchSpot = findValidTorchSpot(map, p, area, dir);
                    if (torchSpot != null) {
                        torchSpots.add(torchSpot);
                    }
                }
            }
            lastIterationWasCorner = isCorner;
            lastIteractionTouchesHallway = touchesHallway;
        }
        return torchSpots;
    }

    /**
     * Step from the given position in the given direction, up to five steps, watching for a
     * wall-adjacent, unreserved grid. Return null if none is found.
     * @param map The map.
     * @param searchStartPosition Where to start the search.
     * @param roomArea Area to make sure we stay within.
     * @param direction The direction to move.
     * @return A valid unreserved spot or null if there are none.
     */
    private MapPositionDirection findValidTorchSpot(MapGenContext map,
                                                    MapPosition searchStartPosition, MapArea roomArea, Direction direction) {
        // step runs from 0 through maxSteps inclusive, so six positions are tried, the first being
        // the start itself.
        int maxSteps = 5;
        int stepX = direction.xOffset;
        int stepY = direction.yOffset;

        for (int step = 0; step <= maxSteps; step++) {
            int checkX = searchStartPosition.x + stepX * step;
            int checkY = searchStartPosition.y + stepY * step;

            // Positions off the map or outside the room are skipped rather than ending the search,
            // so later steps are still tried.
            if (!map.isInBounds(checkX, checkY))
                continue;

            if (!roomArea.contains(checkX, checkY))
                continue;

            if (!isValidTorchLocation(map, checkX, checkY))
                continue;

            // Found valid spot - return it
            return new MapPositionDirection(checkX, checkY, direction);
        }

        return null;
    }


    /**
     * Check if a position is valid for placing a torch.
     *
     * @param x X coordinate
     * @param y Y coordinate
     * @return true if valid torch location
     */
    private boolean isValidTorchLocation(MapGenContext map, int x, int y) {
        // All four tests must pass: not a wall, not blocked, no reservation of any kind, and next
        // to a wall. Any reservation made earlier by the reserve or walkway methods rules a tile
        // out, so the order of those calls relative to getTorchSpots changes the result.
        if (map.isWall(x, y)) {
            return false;
        }

        if (map.isBlocked(x, y)) {
            return false;
        }

        if (map.tileReservation[x][y] != ReserveTileType.None) {
            return false;
        }

        if (!map.isWallAdjacent(x, y)) {
            return false;
        }

        return true;
    }

    /**
     * Reserves each perimeter tile whose outside neighbour has a reservation value below 3. If
     * there are at least two, it then extends each one straight into the room with Buffer tiles up
     * to a box spanned by the openings. West and east openings set the box's y range and north and
     * south openings its x range; a kind that never occurs leaves that range at its inverted start
     * values.
     */
    public void determineWalkwayStraight(MapGenContext map, MapArea area) {
        int perimeter = area.size.getPerimeterLength();
        MapPosition p;
        ArrayList<MapPosition> hallways = new ArrayList<>();
        // Start inverted (smallest at the far edge, largest at the near edge) so the first real
        // opening replaces them.
        int xSmallest = area.x2(), ySmallest = area.y2();
        int xLargest = area.x1(), yLargest = area.y1();
        boolean touchesHallway;
        boolean isWestEast;
        for (int x = 0; x < perimeter; x++) {
            p = MapUtil.countEdge(area.size, x);
            p.copy();
            p.x += area.position.x;
            p.y += area.position.y;
            touchesHallway = false;
            isWestEast = false;
            if (p.x == area.position.x) {
                // west wall
                isWestEast = true;
                // Raw byte comparison on the reservation grid: any value below 3 counts as open.
                touchesHallway = map.tileReservation[p.x - 1][p.y] < 3;
            } else {
                if (p.x == area.x2() - 1) {
                    //east wall
                    isWestEast = true;
                    touchesHallway = map.tileReservation[p.x + 1][p.y] < 3;
                }
            }
            if (p.y == area.position.y) {
                // north wall
                touchesHallway = touchesHallway || map.tileReservation[p.x][p.y - 1] < 3;
            } else {
                if (p.y == area.y2() - 1) {
                    //south wall
                    touchesHallway = touchesHallway || map.tileReservation[p.x][p.y + 1] < 3;
                }
            }
            if (touchesHallway) {
                // A new MapPosition is stored because the inward walk below moves these positions
                // in place.
                hallways.add(new MapPosition(p.x, p.y));
                if (map.tileReservation[p.x][p.y] != ReserveTileType.Wall) {
                    map.tileReservation[p.x][p.y] = ReserveTileType.Reserved;
                }
                if (isWestEast) {
                    if (p.y < ySmallest) {
                        ySmallest = p.y;
                    }
                    if (p.y > yLargest) {
                        yLargest = p.y;
                    }
                } else {
                    if (p.x < xSmallest) {
                        xSmallest = p.x;
                    }
                    if (p.x > xLargest) {
                        xLargest = p.x;
                    }
                }
            }
        }
        // With zero or one opening there is nothing to connect; the reservations made above are
        // kept.
        if (hallways.isEmpty()) {
            return;
        }
        if (hallways.size() == 1) {
            return;
        }
        // I now have a list of all positions that touch hallways, and
        // I have the smallest and largest for x and y. Use them to determine the "center of walkway"
        // then walk inward from each hallway position, reserving the tiles up to the center.
        MapArea center = new MapArea(xSmallest, ySmallest, xLargest, yLargest);
        // The wall is chosen in west, east, north, south order, so a corner opening walks only
        // along x. Each step writes Buffer regardless of the tile's current value, reaching x1 - 1
        // or y1 - 1 from the west or north and x2 or y2 from the east or south. Example: a west
        // opening at x = 10 with center.x1() = 14 marks x = 11, 12, 13.
        for (MapPosition hallway : hallways) {
            if (hallway.x == area.position.x) {
                // west wall
                while (hallway.x < center.x1() - 1) {
                    hallway.x++;
                    map.tileReservation[hallway.x][hallway.y] = ReserveTileType.Buffer;
                }
            } else {
                if (hallway.x == area.x2() - 1) {
                    //east wall
                    while (hallway.x > center.x2()) {
                        hallway.x--;
                        map.tileReservation[hallway.x][hallway.y] = ReserveTileType.Buffer;
                    }
                } else {
                    if (hallway.y == area.position.y) {
                        // north wall
                        while (hallway.y < center.y1() - 1) {
                            hallway.y++;
                            map.tileReservation[hallway.x][hallway.y] = ReserveTileType.Buffer;
                        }

                    } else {
                        if (hallway.y == area.y2() - 1) {
                            //south wall
                            while (hallway.y > center.y2()) {
                                hallway.y--;
                                map.tileReservation[hallway.x][hallway.y] = ReserveTileType.Buffer;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only a true argument is stored; false leaves the field as it was, so once set to true on
     * this instance it stays true for later calls.
     */
    public void determineWalkway(MapGenContext map, MapArea area, boolean northBuffer) {
        if (northBuffer) {
            this.northBuffer = northBuffer;
        }
        determineWalkway(map, area);
    }

    /**
     * Finds the perimeter indices that face an opening, then marks with Buffer the shortest
     * stretch of perimeter that covers all of them, found by dropping the largest gap between
     * neighbouring openings. The stretch follows the perimeter, pulled one tile inward on sides
     * whose buffer flag is set.
     */
    public void determineWalkway(MapGenContext map, MapArea area) {
        int perimLen = area.size.getPerimeterLength();
        MapPosition p;
        ArrayList<Integer> hallways = new ArrayList<>();
        boolean touchesHallway;
        if (perimLen <= 0) {
            return;
        }
        byte[][] tileReservation = map.tileReservation;
        for (int c = 0; c < perimLen; c++) {
            p = MapUtil.countEdge(area.size, c);
            p.x += area.position.x;
            p.y += area.position.y;
            touchesHallway = false;
            if (p.x == area.position.x) {
                // west wall
                touchesHallway = tileReservation[p.x - 1][p.y] < 3;
            } else if (p.x == area.x2() - 1) {
                //east wall
                touchesHallway = tileReservation[p.x + 1][p.y] < 3;
            }
            if (p.y == area.position.y) {
                // north wall
                touchesHallway = touchesHallway || tileReservation[p.x][p.y - 1] < 3;
            } else if (p.y == area.y2() - 1) {
                //south wall
                touchesHallway = touchesHallway || tileReservation[p.x][p.y + 1] < 3;
            }
            if (touchesHallway) {
                hallways.add(c);
                // Only values below 2 are upgraded to Reserved; higher values keep their value.
                if (tileReservation[p.x][p.y] < 2) {
                    tileReservation[p.x][p.y] = ReserveTileType.Reserved;
                }
            }
        }
        if (hallways.isEmpty()) {
            return;
        }
        if (hallways.size() == 1) {
            return;
        }
        // I now have a list of all positions that touch hallways, find the one with the largest gap between positions
        int biggest = Integer.MIN_VALUE;
        int c1 = 0, c2 = 0;
        int d = 0;
        Integer c;
        Integer cLast;
        for (int i = 0; i < hallways.size(); i++) {
            c = hallways.get(i);
            cLast = hallways.get(i - 1 >= 0 ? i - 1 : hallways.size() - 1);
            d = (c - cLast);
            d = d >= 0 ? d : d + perimLen;
            if (d > biggest) {
                biggest = d;
                c1 = c;
                c2 = cLast;
            }
        }
        // Walks forward from c1, wrapping at perimLen, until c2 is marked; c2 is one of the
        // collected indices, so the loop always ends.
        d = c1;
        int x;
        int y;
        while (true) {
            p = MapUtil.countEdge(area.size, d);
            // Buffer shifts work in room-relative coordinates before the room offset is added.
            // Example: with northBuffer on, relative (4, 0) becomes (4, 1); a corner such as (0,
            // 0) moves only along the flagged sides.
            if (northBuffer && p.y == 0) {
                // north wall
                p.y = 1;
            }
            if (southBuffer && p.y == area.size.height - 1) {
                //south wall
                p.y = area.size.height - 2;
            }
            if (westBuffer && p.x == 0) {
                // west wall
                p.x = 1;
            }
            if (eastBuffer && p.x == area.size.width - 1) {
                //east wall
                p.x = area.size.width - 2;
            }
            x = p.x + area.x1();
            y = p.y + area.y1();
            // Buffer is written only onto values below 1, so the reserved edge tiles and any other
            // tile with a higher value keep it.
            if (tileReservation[x][y] < 1) {
                tileReservation[x][y] = ReserveTileType.Buffer;
            }
            if (d == c2) {
                break;
            }
            d++;
            if (d >= perimLen) {
                d = 0;
            }
        }
    }
}
