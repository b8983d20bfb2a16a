/*
 * Decorates a temple lobby with a fixed preferred size of 17 by 15 tiles. _apply runs its helpers
 * in a set order on the shared MapGenContext: it reserves the door tile, adds wall tiles on the
 * border, centres a fountain, reserves a walkway buffered on all sides, then raises four wall
 * pillars, lines every edge with benches and places barrels. The first barrel uses the
 * "temple_barrel_bandage" loot table and the extra randInt(2, 4) barrels use "temple_barrel".
 * Feature requests go through map.tileReservation, while pillars use setWall directly.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class TempleLobbyDecorator extends RoomDecorator
{
    private static final long serialVersionUID = 6909407494022457482L;

    public TempleLobbyDecorator()
    {
        super("temple_lobby");
    }

    @Override
    public MapSize getPreferredSize()
    {
        // The size is fixed, so every call returns 17 by 15, and a room of that size passes both
        // width checks of 7 and 12 below.
        return new MapSize(17, 15);
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params)
    {
        // This instance only reserves the tile in front of the door; the walkway is computed by a
        // separate calculator in reserveWalkway.
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();

        roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

        // Order matters because every step writes into the same map and tileReservation: the door
        // tile, walls, fountain and walkway are recorded before pillars, benches and barrels are
        // requested.
        addCornerWalls(map, room);

        placeFountain(map, room);

        reserveWalkway(map, room);

        placePillars(map, room);

        placeBenches(map, room);

        placeAntidoteBarrel(map, room);

        placeBarrels(map, room);
    }

    // Places a single lootable barrel against a randomly chosen edge of the room.
    private void placeAntidoteBarrel(MapGenContext map, MapRoom room)
    {
        PlacementRequest barrelSouth = PlacementRequest
            .placeLootableFeature("barrel", "temple_barrel_bandage")
            .atLocation(PlacementLocation.SouthEdge)
            .withNorthPadding(1);

        PlacementRequest barrelNorth = PlacementRequest
            .placeLootableFeature("barrel", "temple_barrel_bandage")
            .atLocation(PlacementLocation.NorthEdge)
            .withSouthPadding(1);

        PlacementRequest barrelWest = PlacementRequest
            .placeLootableFeature("barrel", "temple_barrel_bandage")
            .atLocation(PlacementLocation.WestEdge)
            .withEastPadding(1);

        PlacementRequest barrelEast = PlacementRequest
            .placeLootableFeature("barrel", "temple_barrel_bandage")
            .atLocation(PlacementLocation.EastEdge)
            .withWestPadding(1);

        // Only this batch draws on the bandage loot table; it is applied without a count, while
        // placeBarrels passes one.
        PlacementBatch
            .placeRandomFeature()
            .withDuplicatesAllowed()
            .addOption(barrelSouth)
            .addOption(barrelNorth)
            .addOption(barrelWest)
            .addOption(barrelEast)
            .applyTo(map.tileReservation, room);
    }

    private void reserveWalkway(MapGenContext map, MapRoom room)
    {
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();

        // All four buffers are switched on for this instance before determineWalkway runs on it.
        roomWalkwayCalculator.eastBuffer = true;
        roomWalkwayCalculator.westBuffer = true;
        roomWalkwayCalculator.southBuffer = true;
        roomWalkwayCalculator.northBuffer = true;

        roomWalkwayCalculator.determineWalkway(map, room.mapArea());
    }

    private void placeFountain(MapGenContext map, MapRoom room)
    {
        // The fountain is centred with one tile of padding and requested before the walkway is
        // computed.
        PlacementRequest.placeFeature("fountain")
            .atLocation(PlacementLocation.ExactCenter)
            .withPadding(1)
            .applyTo(map.tileReservation, room);
    }

    private void addCornerWalls(MapGenContext map, MapRoom mapRoom)
    {
        // At width 7 the end pairs take x 0, 1, 5 and 6 and the middle run takes 2, 3 and 4, so a
        // narrower room could make them collide; height is not checked.
        if (mapRoom.size.width < 7)
        {
            return;
        }

        ArrayList<MapPosition> wallTiles = new ArrayList<>();

        // Coordinates run from 0 to width - 1 and height - 1 within the room, not from room.x1();
        // the eight give two-tile caps at both ends of the top and bottom rows.
        wallTiles.add(new MapPosition(0, 0));
        wallTiles.add(new MapPosition(1, 0));
        wallTiles.add(new MapPosition(mapRoom.size.width - 1, 0));
        wallTiles.add(new MapPosition(mapRoom.size.width - 2, 0));

        wallTiles.add(new MapPosition(0, mapRoom.size.height - 1));
        wallTiles.add(new MapPosition(1, mapRoom.size.height - 1));
        wallTiles.add(new MapPosition(mapRoom.size.width - 1, mapRoom.size.height - 1));
        wallTiles.add(new MapPosition(mapRoom.size.width - 2, mapRoom.size.height - 1));

        // On a 0.7 roll, three-tile runs are added mid-way along the top row and the west and east
        // columns, but not along the bottom row.
        if (Utils.roll(0.7))
        {
            // At the preferred width of 17, Utils.half(16) = 8, giving x 7, 8 and 9 on row 0.
            int midX = Utils.half(mapRoom.size.width - 1);

            wallTiles.add(new MapPosition(midX - 1, 0));
            wallTiles.add(new MapPosition(midX, 0));
            wallTiles.add(new MapPosition(midX + 1, 0));

            // At the preferred height of 15, Utils.half(14) = 7, giving rows 6, 7 and 8 on each
            // side column.
            int midY = Utils.half(mapRoom.size.height - 1);

            wallTiles.add(new MapPosition(0, midY - 1));
            wallTiles.add(new MapPosition(0, midY));
            wallTiles.add(new MapPosition(0, midY + 1));

            wallTiles.add(new MapPosition(mapRoom.size.width - 1, midY - 1));
            wallTiles.add(new MapPosition(mapRoom.size.width - 1, midY));
            wallTiles.add(new MapPosition(mapRoom.size.width - 1, midY + 1));
        }

        tryAddWalls(map, mapRoom, wallTiles);
    }

    private void placePillars(MapGenContext map, MapRoom room)
    {
        // Only rooms at least 12 wide get pillars.
        if (room.size.width < 12)
        {
            return;
        }

        int pillarWidth = 2;
        // All four pillars share this one height; the lower pair starts that many rows higher so
        // it ends outerPadding above y2.
        int pillarHeight = Utils.randInt(2, 3);
        int outerPadding = 3;

        ArrayList<MapPosition> pillars = new ArrayList<>();

        // Four corners
        pillars.add(new MapPosition(room.x1() + outerPadding, room.y1() + outerPadding));
        // With x1 = 0 and x2 = 17, the left pillars cover x 3 to 4 and the right ones cover x 12
        // to 13.
        pillars.add(new MapPosition(room.x2() - outerPadding - pillarWidth, room.y1() + outerPadding));
        pillars.add(new MapPosition(room.x1() + outerPadding, room.y2() - outerPadding - pillarHeight));
        pillars.add(new MapPosition(room.x2() - outerPadding - pillarWidth, room.y2() - outerPadding - pillarHeight));

        for (MapPosition pillar : pillars)
        {
            // Written straight onto the map with setWall rather than reserved through
            // tileReservation.
            map.setWall(pillar.x, pillar.y, pillarWidth, pillarHeight);
        }
    }

    private void placeBenches(MapGenContext map, MapRoom room)
    {
        // Two benches per edge, each edge padded on a different side; the north pair has an east
        // padding of 0.
        PlacementRequest
            .placeFeature("bench_north")
            .atLocation(PlacementLocation.NorthEdge)
            .withEastPadding(0)
            .placeMany(2)
            .applyTo(map.tileReservation, room);

        PlacementRequest
            .placeFeature("bench_west")
            .atLocation(PlacementLocation.WestEdge)
            .withNorthPadding(1)
            .placeMany(2)
            .applyTo(map.tileReservation, room);

        PlacementRequest
            .placeFeature("bench_east")
            .atLocation(PlacementLocation.EastEdge)
            .withSouthPadding(1)
            .placeMany(2)
            .applyTo(map.tileReservation, room);

        PlacementRequest
            .placeFeature("bench_south")
            .atLocation(PlacementLocation.SouthEdge)
            .withWestPadding(1)
            .placeMany(2)
            .applyTo(map.tileReservation, room);

    }

    private void placeBarrels(MapGenContext map, MapRoom room)
    {
        PlacementRequest barrelSouth = PlacementRequest
            .placeLootableFeature("barrel", "temple_barrel")
            .atLocation(PlacementLocation.SouthEdge)
            .withNorthPadding(1);

        PlacementRequest barrelNorth = PlacementRequest
            .placeLootableFeature("barrel", "temple_barrel")
            .atLocation(PlacementLocation.NorthEdge)
            .withSouthPadding(1);

        PlacementRequest barrelWest = PlacementRequest
            .placeLootableFeature("barrel", "temple_barrel")
            .atLocation(PlacementLocation.WestEdge)
            .withEastPadding(1);

        PlacementRequest barrelEast = PlacementRequest
            .placeLootableFeature("barrel", "temple_barrel")
            .atLocation(PlacementLocation.EastEdge)
            .withWestPadding(1);

        // This count is passed to applyTo, and with duplicates allowed the same edge option can be
        // chosen more than once.
        int barrels = Utils.randInt(2, 4);

        PlacementBatch
            .placeRandomFeature()
            .withDuplicatesAllowed()
            .addOption(barrelSouth)
            .addOption(barrelNorth)
            .addOption(barrelWest)
            .addOption(barrelEast)
            .applyTo(map.tileReservation, room, barrels);

    }

}
