/*
 * Builds caves during map generation. selectCaveAreas picks up to two large spaces that overlap at
 * least three rooms and places a smaller cave room inside each; removeOverlappingRooms then drops
 * rooms that collide with those cave rooms, and connectCaves picks hallway openings from each cave
 * to nearby rooms. connectRoomsWithTunnel carves winding three-wide tunnels by walking a cursor
 * toward a target room, writing isBlocked, flag and tileReservation on the shared MapGenContext.
 * makeCave roughens an area's border band with two noise fields and neighbour smoothing; its noise
 * pass walls only unreserved tiles, so tiles reserved earlier are not walled by it.
 */
package dot.mapgen3.caves;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.ReserveTileType;
import dot.mapgen3.RoomFlag;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.tools.FindNonIntersectingRectangles;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;
import dot.render.walls.WallTexture;
import dot.render.walls.WallTextureBank;
import dot.tilemap.FloorStyle;

import dalrovel.SimplexNoise;
import dalrovel.Utils;
import dalrovel.map.Direction8;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;

public class CaveService
{
    /**
     * Cursor of the most recent tunnel; each call to the three-argument connectRoomsWithTunnel
     * overwrites it.
     */
    public MapPosition tunneler;
    /**
     * Wall and floor styles are read only by makeCaveOld, which skips styling when either is null.
     */
    private final WallTexture caveWallStyle;
    private final FloorTexture caveFloorStyle;
    /**
     * Same list object that selectCaveAreas draws from, so after a call it holds only the spaces
     * that were not drawn.
     */
    public ArrayList<MapArea> largeSpaces2;

    public CaveService()
    {
        this.caveWallStyle = WallTextureBank.instance.get("cavebrown");
        this.caveFloorStyle = FloorTextureBank.instance.get("cave");
    }

    public CaveService(WallTexture caveWall, FloorTexture caveFloor)
    {
        this.caveWallStyle = caveWall;
        this.caveFloorStyle = caveFloor;
    }

    public ArrayList<CaveArea> selectCaveAreas(ArrayList<MapRoom> rooms, ArrayList<MapRoom> grandHallwayRooms)
    {
        //Select space for caves (grand hallway rooms always protected)
        FindNonIntersectingRectangles largeSpaceFinder = new FindNonIntersectingRectangles();
        MapArea largeSpaceBounds = MapUtil.getBoundingBox(rooms).expand(32);
        // Grand hallway rooms are passed to the finder as obstacles, so the returned spaces avoid
        // them.
        ArrayList<MapArea> largeSpaces = largeSpaceFinder.execute(largeSpaceBounds, grandHallwayRooms);
        this.largeSpaces2 = largeSpaces;

        //Select random spaces
        int cavesToAdd = 2;
        ArrayList<CaveArea> caves = new ArrayList<>();

        // Stops at two caves or when no spaces remain; each drawn space is removed whether or not
        // it is accepted, so the loop always ends.
        while (caves.size() < cavesToAdd && largeSpaces.size() > 0)
        {
            MapArea caveSpace = Utils.randomItem(largeSpaces);
            largeSpaces.remove(caveSpace);

            //Cave must intersect more than two other rooms
            int intersectingRooms = 0;
            for (MapRoom room : rooms)
            {
                if (room.intersects(caveSpace))
                    intersectingRooms++;
            }
            // Spaces touching fewer than three rooms are discarded.
            if (intersectingRooms < 3) continue;

            //Cave area
            MapArea caveRoomArea = caveSpace.copy();

            //Cave room area
            int clipAmountX = (int) Math.round(caveSpace.size.width / 2.0) - 8;
            clipAmountX = Utils.clamp(4, clipAmountX, 10);
            int clipAmountY = (int) Math.round(caveSpace.size.height / 2.0) - 8;
            clipAmountY = Utils.clamp(4, clipAmountY, 10);
            caveRoomArea.shrinkWidth(clipAmountX);
            caveRoomArea.shrinkHeight(clipAmountY);

            //Add cave room
            MapRoom caveRoom = new MapRoom();
            caveRoom.position = new Vector2D(caveRoomArea.position.x, caveRoomArea.position.y);
            caveRoom.size = caveRoomArea.size;
            caveRoom.flag = RoomFlag.FLAG_Cave;

            CaveArea caveArea = new CaveArea();
            caveArea.caveRoom = caveRoom;
            caveArea.outerArea = caveSpace;
            caves.add(caveArea);
        }
        return caves;
    }

    public void connectRoomsWithTunnel(MapGenContext map, ArrayList<MapRoom> rooms)
    {
        // Rooms already processed are skipped as targets, so when a later room lists an earlier
        // one back as connected, that pair is not tunnelled a second time.
        ArrayList<MapRoom> handledRooms = new ArrayList<>();
        for (MapRoom room : rooms)
        {
            //Connect all to all
            for (MapRoom connectedRoom : room.connectedRooms)
            {
                if (handledRooms.contains(connectedRoom))
                    continue;

                connectRoomsWithTunnel(map, room, connectedRoom);
            }

            handledRooms.add(room);
        }
    }

    public void connectRoomsWithTunnel(MapGenContext map, MapRoom room, MapRoom connectingRoom)
    {
        // The flag grid is created lazily and marks tiles carved by tunnels, so a tunnel's own
        // carved tiles are never counted as touching the target room.
        if (map.flag == null)
            map.flag = new boolean[map.width][map.height];

        //Shrink room so we don't hit the exact middle
        int shrinkAmount = (int) Math.round(0.25 * Math.min(connectingRoom.size.width, connectingRoom.size.height));
        connectingRoom = connectingRoom.shrink(shrinkAmount);

        //Start at center
        Vector2D roomCenter = room.getCenter();
        Vector2D otherCenter = connectingRoom.getCenter();
        // The straight-line start distance scales the travelled bonus below, so longer tunnels
        // take longer to be pulled toward the goal.
        double roomDistance = roomCenter.lineDistanceTo(otherCenter);
        tunneler = new MapPosition(roomCenter.x, roomCenter.y);

        //Initial direction whatever
        Direction8 direction = Direction8.GetRandomDirection(Utils.rand);
        int stepsSinceLastChange = 0;

        //Tunnel
        MapArea area = map.getArea();
        int steps = 0;
        //Counts open connecting-room tiles touched over the whole tunnel
        int isClose = 0;
        // Capped at 200 steps, so a tunnel that never reaches the room still ends.
        while (steps < 200 && (tunneler.x != otherCenter.x || tunneler.y != otherCenter.y))
        {
            steps++;
            stepsSinceLastChange++;
            // The cursor tile itself is reserved so later passes that wall only unreserved tiles
            // leave the tunnel spine open.
            map.tileReservation[tunneler.x][tunneler.y] = ReserveTileType.Reserved;

            //Leave 3x3 path
            for (int x = -1; x <= 1; x++)
                for (int y = -1; y <= 1; y++)
                {
                    int relX = tunneler.x + x;
                    if (relX < 0 || relX >= map.width)
                        continue;
                    int relY = tunneler.y + y;
                    if (relY < 0 || relY >= map.height)
                        continue;

                    // A neighbour that is already open, not carved by a tunnel, and inside the
                    // shrunk target counts as contact and is left as it is; every other in-bounds
                    // neighbour is carved open and loses any Wall reservation.
                    if (!map.isBlocked[relX][relY] && !map.flag[relX][relY] && connectingRoom.contains(relX, relY))
                    {
                        isClose++;
                        continue;
                    }

                    map.flag[relX][relY] = true;
                    map.isBlocked[relX][relY] = false;
                    if (map.tileReservation[relX][relY] == ReserveTileType.Wall)
                        map.tileReservation[relX][relY] = ReserveTileType.None;
                }

            //Done if connecting room touched
            if (isClose > 2)
            {
                //Reserve the next two tiles ahead
                MapPosition once = this.tunneler.shift(direction.xOffset, direction.yOffset);
                if (map.isInBounds(once.x, once.y))
                    map.tileReservation[once.x][once.y] = ReserveTileType.Reserved;
                MapPosition twice = once.shift(direction.xOffset, direction.yOffset);
                if (map.isInBounds(twice.x, twice.y))
                    map.tileReservation[twice.x][twice.y] = ReserveTileType.Reserved;
                return;
            }

            //Walk toward goal
            int distance = tunneler.lineDistanceTo(otherCenter);
            Direction8 goodDirection = Direction8.CalculateSimple(tunneler.x, tunneler.y, (int) otherCenter.x, (int) otherCenter.y);

            //Travelled bonus
            double amountTravelledRatio = steps / (roomDistance * 1.25);
            double amountTravelledBonus = amountTravelledRatio * 0.5;

            //Get to the room!
            double distanceBonus = 0;
            // Within 14 tiles a bonus of 7.5 / (15 - distance) is added: distance 13 gives 3.75,
            // distance 10 gives 1.5, and distance 0 gives 0.5, so near the goal the odds already
            // start at 0.8 or more.
            if (distance < 14)
                distanceBonus += ((15.0 / (15 - distance)) * 0.5);

            //Move towards goal if not already facing goal
            double moveTowardsGoalOdds = 0.3 + amountTravelledBonus + distanceBonus;
            if (Utils.roll(moveTowardsGoalOdds))
            {
                if (direction != goodDirection)
                {
                    // Turns one step toward the goal without resetting stepsSinceLastChange, so
                    // the curve odds below keep rising.
                    direction = direction.moveTowards(goodDirection);
                }
            }
            //Random turn amount
            else
            {
                //Turn left/right occasionally if this is a good direction already
                if (direction == goodDirection)
                {
                    if (Utils.randBoolean())
                    {
                        direction = direction.right();
                        stepsSinceLastChange = 0;
                    }
                    else
                    {
                        direction = direction.left();
                        stepsSinceLastChange = 0;
                    }
                }
                //Bad direction - Turn left/right curve
                else
                {
                    // The longer the heading has held, the likelier a turn: after 10 unchanged
                    // steps the odds are 0.20 + 0.45 = 0.65.
                    double changeDirectionOdds = 0.20 + (stepsSinceLastChange * 0.045);
                    if (Utils.roll(changeDirectionOdds))
                    {
                        if (Utils.randBoolean())
                        {
                            direction = direction.right();
                            stepsSinceLastChange = 0;
                        }
                        else
                        {
                            direction = direction.left();
                            stepsSinceLastChange = 0;
                        }
                    }
                }
            }

            //Offset
            tunneler = tunneler.shift(direction.xOffset, direction.yOffset);

            //Stay in area
            while (!area.contains(tunneler))
            {
                Direction8 roomDirection = Direction8.CalculateSimple(tunneler.x, tunneler.y, (int) otherCenter.x, (int) otherCenter.y);
                tunneler = tunneler.shift(roomDirection.xOffset, roomDirection.yOffset);
            }
        }
    }

    public void makeCave(MapGenContext map, MapArea area)
    {
        // --- Band control ---
        int BAND = (int) Math.max(4, 1 + Math.min(area.size.width, area.size.height) / 5.0);
        double COARSE_RATE = 0.12;
        double DETAIL_RATE = 0.25;
        double DETAIL_MIX = 0.50;
        double EROSION_AMP = 0.40;
        double THRESHOLD = 0.40;
        // --- /Band control ---

        long roomSeed = Utils.randLong();
        dalrovel.SimplexNoise coarse = new dalrovel.SimplexNoise(roomSeed);
        // The detail field's seed is derived from the same random draw by XOR with a fixed
        // constant, so the two fields differ while costing one draw.
        dalrovel.SimplexNoise detail = new dalrovel.SimplexNoise(roomSeed ^ 0x5F3759DFL);

        final int x1 = area.x1(), y1 = area.y1();
        final int x2 = area.x2(), y2 = area.y2();

        // Pass 1: threshold noise into interior near edges only
        for (int y = y1; y < y2; y++)
        {
            for (int x = x1; x < x2; x++)
            {
                if (!map.isInBounds(x, y)) continue;

                // Distance to the nearest edge, treating x2 and y2 as exclusive, so the outermost
                // ring of tiles is 0.
                int distEdge = Math.min(Math.min(x - x1, (x2 - 1) - x), Math.min(y - y1, (y2 - 1) - y));
                if (distEdge > BAND) continue;

                double edgeNorm = distEdge / (double) BAND;

                double base = coarse.noise((x - x1) * COARSE_RATE, (y - y1) * COARSE_RATE);
                double det = detail.noise((x - x1) * DETAIL_RATE, (y - y1) * DETAIL_RATE) * DETAIL_MIX;
                double noiseVal = (base + det + 1.0) * 0.5;

                // At the edge the bias is 0.4, so the score is 0.4 + 0.6 * noiseVal and any
                // non-negative noise reaches the threshold; at depth BAND the bias is 0 and the
                // score is the raw noise.
                double edgeBias = (1.0 - edgeNorm) * EROSION_AMP;
                double score = edgeBias + noiseVal * (1.0 - edgeBias);

                if (score >= THRESHOLD)
                {
                    // Only unreserved tiles become walls, so tunnel and other reserved tiles
                    // survive this pass.
                    if (map.tileReservation[x][y] == ReserveTileType.None)
                    {
                        map.isBlocked[x][y] = true;
                        map.tileReservation[x][y] = ReserveTileType.Wall;
                    }
                }
            }
        }

        // Pass 2+: smoothing (also near-edges only)
        smoothBand(map, area, BAND);
        if (BAND > 4) smoothBand(map, area, BAND);
        if (BAND > 7) smoothBand(map, area, BAND);
    }

    private void smoothBand(MapGenContext map, MapArea area, int band)
    {
        final int x1 = area.x1(), y1 = area.y1();
        final int x2 = area.x2(), y2 = area.y2();

        // Tiles are updated in place in row order, so a change affects neighbour counts for later
        // tiles in the same pass.
        for (int y = y1; y < y2; y++)
        {
            for (int x = x1; x < x2; x++)
            {
                if (!map.isInBounds(x, y)) continue;

                int distEdge = Math.min(Math.min(x - x1, (x2 - 1) - x), Math.min(y - y1, (y2 - 1) - y));
                // Unlike the noise pass, tiles at exactly the band depth are skipped here.
                if (distEdge >= band) continue;

                int open = 0;
                open += isOpen(map, x + 1, y) ? 1 : 0;
                open += isOpen(map, x - 1, y) ? 1 : 0;
                open += isOpen(map, x, y + 1) ? 1 : 0;
                open += isOpen(map, x, y - 1) ? 1 : 0;

                // A tile with three or four open neighbours loses its Wall reservation; other
                // reservations are kept.
                if (open >= 3)
                {
                    if (map.tileReservation[x][y] == ReserveTileType.Wall)
                    {
                        map.isBlocked[x][y] = false;
                        map.tileReservation[x][y] = ReserveTileType.None;
                    }
                }
                else if (open == 0)
                {
                    // A tile with no open neighbours is walled whatever its reservation, including
                    // Reserved tunnel tiles.
                    map.isBlocked[x][y] = true;
                    map.tileReservation[x][y] = ReserveTileType.Wall;
                }
                // open==1..2 leave alone
            }
        }
    }

    private boolean isOpen(MapGenContext map, int x, int y)
    {
        // Out-of-map tiles count as closed, so tiles along the map border tend toward walls;
        // isBlocked is not consulted, only the Wall reservation.
        if (!map.isInBounds(x, y)) return false;
        if (map.tileReservation[x][y] == ReserveTileType.Wall) return false;
        return true;
    }






    public void makeCaveOld(MapGenContext map, MapArea area)
    {
        SimplexNoise noise = new SimplexNoise(Utils.randLong());

        //Cave cutoff from edges
        Vector2D center = area.getCenter().toVector();
        double wallCheck = 10;
        // Edge depth is 10, lowered to half the smaller side minus 5 and raised to at least 2: a
        // 20x20 area gives 5.
        double wallCheckMax = (Math.min(area.size.width, area.size.height) / 2.0) - 5;
        int wallCheckMin = 2;
        wallCheck = Math.min(wallCheck, wallCheckMax);
        wallCheck = Math.max(wallCheck, wallCheckMin);

        //Fill
        for (int x = area.x1(); x < area.x2(); x++)
        {
            for (int y = area.y1(); y < area.y2(); y++)
            {
                if (!map.isInBounds(x, y))
                    continue;

                // Room padding tiles are left unstyled and untouched by the carve.
                if (map.floorStyle[x][y] == FloorStyle.MapGen_RoomPadding.value)
                    continue;

                //Cave style
                if (caveWallStyle != null)
                    map.wallStyle[x][y] = caveWallStyle.id;
                if (caveFloorStyle != null)
                    map.floorStyle[x][y] = caveFloorStyle.id;

                // Here x2 and y2 count as distance 0, unlike makeCave's exclusive edges.
                int distanceX = Math.min(x - area.x1(), area.x2() - x);
                int distanceY = Math.min(y - area.y1(), area.y2() - y);
                int distance = Math.min(distanceX, distanceY);

                double compare = -0.5;
                if (distance < wallCheck)
                {
                    //1 at the edge, 0 at wallCheck distance
                    compare += (1 - (double) distance / wallCheck) * 1.6;
                }

                // Noise is sampled in absolute map coordinates; this method only opens tiles and
                // never blocks one.
                if (noise.noise(x * 0.05, y * 0.05) > compare)
                {
                    if (map.tileReservation[x][y] == ReserveTileType.Wall)
                        map.tileReservation[x][y] = ReserveTileType.None;
                    map.isBlocked[x][y] = false;
                }


            }
        }
    }

    public static ArrayList<MapRoom> removeOverlappingRooms(ArrayList<CaveArea> caves, ArrayList<MapRoom> rooms)
    {
        ArrayList<MapRoom> toRemove = new ArrayList<>();
        for (CaveArea cave : caves)
        {
            MapRoom compareRoom = cave.caveRoom;
            for (MapRoom room : rooms)
            {
                // A room intersecting two cave rooms is listed twice in the returned list;
                // removeAll drops it from rooms once either way.
                if (room.intersects(compareRoom))
                    toRemove.add(room);
            }
        }
        // The caller's room list is changed in place.
        rooms.removeAll(toRemove);
        return toRemove;
    }

    public static void connectCaves(ArrayList<CaveArea> caves, ArrayList<MapRoom> rooms, ArrayList<MapRoom> grandHallwayRooms, ArrayList<MapRoom> hallways)
    {
        ArrayList<MapRoom> connectRooms = new ArrayList<>();
        connectRooms.addAll(rooms);
        connectRooms.addAll(grandHallwayRooms);
        // Rooms, grand hallway rooms and hallways are all candidates for cave openings.
        connectRooms.addAll(hallways);

        for (CaveArea cave : caves)
        {
            //Intersect rooms and caves
            ArrayList<MapRoom> nearbyRooms = MapUtil.getNearbyRooms(cave.caveRoom, connectRooms, 20);
            ArrayList<CaveConnection> caveConnections = new ArrayList<>();

            //Select intersections that are three wide enough on one axis
            for (MapRoom nearbyRoom : nearbyRooms)
            {
                //Get connection hallways
                MapArea intersection = MapUtil.getConnectingSpace(cave.caveRoom, nearbyRoom);

                //Must have width 3
                if (intersection == null)
                    continue;
                // A strip narrower than 3 is rejected only when its other side exceeds 3: 2x5 and
                // 5x2 are dropped, while 2x3 is kept.
                if (intersection.size.width < 3 && intersection.size.height > 3)
                    continue;
                if (intersection.size.height < 3 && intersection.size.width > 3)
                    continue;

                //Add connection
                CaveConnection caveConnection = new CaveConnection();
                caveConnection.connectingHallway = intersection;
                caveConnection.connectingRoom  = nearbyRoom;
                caveConnections.add(caveConnection);
            }

            //Validate connections aren't next to other rooms

            //Intersect connections against all rooms
            ArrayList<CaveConnection> toRemove = new ArrayList<>();
            for (CaveConnection caveConnection : caveConnections)
            {
                MapArea compare = caveConnection.connectingHallway;

                //Do any other rooms intersect?
                for (MapRoom nearbyRoom : nearbyRooms)
                {
                    //Don't compare since it's supposed to touch...
                    if (nearbyRoom == caveConnection.connectingRoom)
                        continue;

                    if (nearbyRoom.intersects(compare))
                    {
                        // A connection crossing several rooms is added more than once; removeAll
                        // still drops it.
                        toRemove.add(caveConnection);
                    }
                }
            }
            caveConnections.removeAll(toRemove);

            //Select connections
            ArrayList<CaveConnection> selected = selectCaveConnections(caveConnections);
            // Any earlier connections of the cave are replaced.
            cave.connections.clear();
            cave.connections.addAll(selected);
        }
    }

    private static ArrayList<CaveConnection> selectCaveConnections(ArrayList<CaveConnection> intersections)
    {
        ArrayList<CaveConnection> selectedConnections = new ArrayList<>();

        //Take all if fewer than three
        if (intersections.size() < 3)
        {
            selectedConnections.addAll(intersections);
            return selectedConnections;
        }

        //Start with the two most-disparate connections
        CaveConnection firstSelected = null;
        CaveConnection secondSelected = null;


        // Every ordered pair is compared with squared centre distance; the strict comparison keeps
        // the first pair found at the largest distance.
        double furthestDistance = Double.MIN_VALUE;
        for (CaveConnection intersection1 : intersections)
        {
            for (CaveConnection intersection2 : intersections)
            {
                if (intersection1 == intersection2)
                    continue;

                double distance = intersection1.connectingHallway.getCenter().distanceToSq(intersection2.connectingHallway.getCenter());
                if (distance > furthestDistance)
                {
                    furthestDistance = distance;
                    firstSelected = intersection1;
                    secondSelected = intersection2;
                }
            }
        }
        selectedConnections.add(firstSelected);
        selectedConnections.add(secondSelected);
        // The passed list is modified, so the caller's list loses the chosen entries.
        intersections.remove(firstSelected);
        intersections.remove(secondSelected);



        //Randomly add more
        while (intersections.size() > 1 && Utils.randBoolean())
        {
            CaveConnection selected = Utils.randomItem(intersections);
            intersections.remove(selected);
            selectedConnections.add(selected);
        }


        return selectedConnections;
    }
}
