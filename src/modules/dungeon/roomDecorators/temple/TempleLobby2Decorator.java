/*
 * Decorates a temple lobby room whose preferred size is drawn at random, about 16 to 20 tiles wide
 * and 14 to 17 high. _apply runs a fixed sequence of helpers on the shared MapGenContext. It
 * reserves the tile in front of the door, adds wall tiles on the room's border, centres a fountain
 * and reserves a walkway buffered on all four sides. It then raises four wall pillars, puts
 * benches on every edge and places one barrel plus a batch of randInt(2, 4) more. Feature requests
 * go through map.tileReservation for the room, while pillars are written onto the map with
 * setWall.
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

public class TempleLobby2Decorator extends RoomDecorator
{
    private static final long serialVersionUID = 5607457258006903292L;

    public TempleLobby2Decorator()
    {
        super("temple_lobby2");
    }

    @Override
    public MapSize getPreferredSize()
    {
        // Each call draws a new size, so two calls can disagree. A room built at this size is at
        // least 16 wide, which clears the width checks of 7 in addCornerWalls and 12 in
        // placePillars.
        return new MapSize(Utils.randInt(16, 20), Utils.randInt(14, 17));
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params)
    {
        // This calculator only reserves the door tile; reserveWalkway creates its own instance
        // with buffer flags set.
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();

        roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

        // The steps share one map and its tileReservation, so the door tile, border walls,
        // fountain and walkway are recorded before pillars, benches and barrels are placed;
        // reordering changes what the later steps run against.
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

        // The four options differ only in edge and in padding on the side facing the room's
        // interior, and this applyTo passes no count, unlike the call in placeBarrels.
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

        // The flags are set on this instance before determineWalkway is called on it; setting them
        // afterwards would be too late for that call.
        roomWalkwayCalculator.eastBuffer = true;
        roomWalkwayCalculator.westBuffer = true;
        roomWalkwayCalculator.southBuffer = true;
        roomWalkwayCalculator.northBuffer = true;

        roomWalkwayCalculator.determineWalkway(map, room.mapArea());
    }

    private void placeFountain(MapGenContext map, MapRoom room)
    {
        // The fountain gets one tile of padding at the exact centre and is requested before the
        // walkway is reserved.
        PlacementRequest.placeFeature("fountain")
            .atLocation(PlacementLocation.ExactCenter)
            .withPadding(1)
            .applyTo(map.tileReservation, room);
    }

    private void addCornerWalls(MapGenContext map, MapRoom mapRoom)
    {
        // The width check keeps the end pairs and the middle run apart: at width 7 the ends take x
        // 0, 1, 5 and 6, and the middle run takes x 2, 3 and 4. Height is not checked.
        if (mapRoom.size.width < 7)
        {
            return;
        }

        ArrayList<MapPosition> wallTiles = new ArrayList<>();

        // These positions count from 0 within the room's size rather than from room.x1() as
        // placePillars does; the eight give two-tile runs at both ends of the top and bottom rows.
        wallTiles.add(new MapPosition(0, 0));
        wallTiles.add(new MapPosition(1, 0));
        wallTiles.add(new MapPosition(mapRoom.size.width - 1, 0));
        wallTiles.add(new MapPosition(mapRoom.size.width - 2, 0));

        wallTiles.add(new MapPosition(0, mapRoom.size.height - 1));
        wallTiles.add(new MapPosition(1, mapRoom.size.height - 1));
        wallTiles.add(new MapPosition(mapRoom.size.width - 1, mapRoom.size.height - 1));
        wallTiles.add(new MapPosition(mapRoom.size.width - 2, mapRoom.size.height - 1));

        // On a roll of 0.7, the middle of the top row and the middle of the west and east columns
        // get three tiles each; the bottom row gets no middle run.
        if (Utils.roll(0.7))
        {
            // Example: width 19 gives Utils.half(18) = 9, so x 8, 9 and 10 on row 0.
            int midX = Utils.half(mapRoom.size.width - 1);

            wallTiles.add(new MapPosition(midX - 1, 0));
            wallTiles.add(new MapPosition(midX, 0));
            wallTiles.add(new MapPosition(midX + 1, 0));

            // Same rule on the vertical axis: height 15 gives Utils.half(14) = 7, so rows 6 to 8
            // on both side columns.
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
        // Rooms under 12 wide get no pillars at all.
        if (room.size.width < 12)
        {
            return;
        }

        int pillarWidth = 2;
        // One draw sets the height of all four pillars; the bottom pair is lifted by that height
        // so its lower edge stays outerPadding above y2.
        int pillarHeight = Utils.randInt(2, 3);
        int outerPadding = 3;

        ArrayList<MapPosition> pillars = new ArrayList<>();

        // Four corners
        pillars.add(new MapPosition(room.x1() + outerPadding, room.y1() + outerPadding));
        // Right pillars start at x2 - 3 - 2: with x1 = 10 and x2 = 27, the left pair covers x 13
        // to 14 and the right pair covers x 22 to 23.
        pillars.add(new MapPosition(room.x2() - outerPadding - pillarWidth, room.y1() + outerPadding));
        pillars.add(new MapPosition(room.x1() + outerPadding, room.y2() - outerPadding - pillarHeight));
        pillars.add(new MapPosition(room.x2() - outerPadding - pillarWidth, room.y2() - outerPadding - pillarHeight));

        for (MapPosition pillar : pillars)
        {
            // Pillars are written with setWall in absolute coordinates instead of being requested
            // through tileReservation.
            map.setWall(pillar.x, pillar.y, pillarWidth, pillarHeight);
        }
    }

    private void placeBenches(MapGenContext map, MapRoom room)
    {
        // Each edge asks for two benches with padding on a different side per edge; the north
        // pair's east padding is 0.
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

        // The drawn count goes to applyTo, and because duplicates are allowed the batch may use
        // the same edge option more than once.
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
