/*
 * Lays hallways over a rectangular area. It divides the area into square tiles, selects some tiles
 * as junctions and links the junctions through RoomConnectionFinderUtil. Each link is routed
 * across the tiles by the path finder, and every crossed tile edge records where the hallway
 * passes, which is later turned into 5-wide MapRoom strips. execute must run selectNodes,
 * createJunctions, connectJunctions (which ends with realignJunctions) and createHallways in that
 * order, because each reads the tile flags, junctions or edge positions that the step before wrote
 * on the shared HallwayGrid. All geometry is built in grid-local coordinates and shifted by the
 * box position at the end, and pickBest repeats the whole pass and rates the candidates by covered
 * area.
 */
package dot.mapgen3.hallways;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.RoomFlag;
import dot.mapgen3.connection.RoomConnectionFinderUtil;

import dalrovel.Utils;
import dalrovel.map.Direction;
import dalrovel.map.MapArea;
import dalrovel.pathfinding.AStarPathFinder;
import dalrovel.pathfinding.EmptyMap;
import dalrovel.pathfinding.Path;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds only sizing settings between calls; each execute builds a fresh HallwayGrid, so layouts do
 * not share tile state, but setGridSize changes every later layout.
 */
public class HallwayPlacer {

    /**
     * Side length of one grid tile; junction offsets and edge positions are measured from a tile's
     * top-left corner, in the range 0..gridSize.
     */
    private int gridSize = 48;

    /**
     * Kept at round(gridSize / 2) by setGridSize; a straight-through tile without a junction bends
     * its hallway at this row or column.
     */
    private int halfGridSize = 24;

    /**
     * Thickness of every hallway strip, fixed to 5 by the constructor.
     */
    private int hallwaySize;

    /**
     * Offset from a hallway centerline to its near border: a strip centered on p starts at p -
     * hallwaySide, so with size 5 and side 2 it covers p-2..p+2.
     */
    private int hallwaySide;

    /**
     * Side of the square room placed at each junction point, fixed to 9 by the constructor.
     */
    private int junctionSize;

    /**
     * Offset from a junction point to the near border of its square room.
     */
    private int junctionSide;

    /**
     * Smallest distance of a random junction point from its tile border; setGridSize recomputes it
     * from the half grid size.
     */
    private int junctionPadding = 12;

    public void setGridSize(int gridSize) {
        this.gridSize = gridSize;

        // Example: gridSize 48 gives 24, and gridSize 47 gives round(23.5) = 24, so odd sizes
        // round up.
        halfGridSize = (int) Math.round(gridSize / 2.0);

        // With gridSize 48 this gives 24 - 10 = 14, so junction offsets are drawn between 14 and
        // 34; for gridSize 20 it would be 0 and is raised to 1, which keeps every drawn offset
        // above 0.
        junctionPadding = Math.max(1, halfGridSize - 10);
    }

    public HallwayPlacer() {
        hallwaySize = 5;
        // round((5 - 1) / 2.0) = 2, so a strip covers its centerline plus 2 cells on each side.
        hallwaySide = (int) Math.round((hallwaySize - 1) / 2.0);

        junctionSize = 9;
        // Integer division 9 / 2 = 4, so the square reaches 4 on either side of the junction point
        // and is centered on it.
        junctionSide = junctionSize / 2;
    }

    /**
     * Builds candidate layouts and gives each an areaRating that combines its bounding-box area
     * and its summed hallway area, each scaled against the largest value among the candidates,
     * then sorts the candidates by that rating before choosing one.
     */
    public HallwayPlacerResult pickBest(MapArea boundedHallwayArea, int minNodes) {
        ArrayList<HallwayPlacerResult> possibleJunctions = pickBest_getPossibleJunctions(boundedHallwayArea, minNodes);

        //based on area

        int maxArea = possibleJunctions.stream().mapToInt(x -> x.totalArea).max().getAsInt();
        // Taking the maxima over all candidates first lets each weight below fall in (0, 1] when
        // the areas are positive.
        int maxHallwayArea = possibleJunctions.stream().mapToInt(x -> x.totalHallwayArea).max().getAsInt();
        for (HallwayPlacerResult possibleJunction : possibleJunctions) {
            double areaWeight = (double) possibleJunction.totalArea / maxArea;
            double hallwayWeight = (double) possibleJunction.totalHallwayArea / maxHallwayArea;
            // Example: bounding area 8000 against a maximum of 10000 and hallway area 1500 against
            // a maximum of 2000 give 0.8 + 0.75 = 1.55, so the rating lies between 0 and 2.
            possibleJunction.areaRating = areaWeight + hallwayWeight;
        }

        // Ascending order, so the lowest-rated candidate comes first.
        possibleJunctions.sort((z1, z2) -> Double.compare(z1.areaRating, z2.areaRating));
        int mid = (int) Math.round(possibleJunctions.size() / 2.0);//XXX: not using mid
        return possibleJunctions.get(7);
    }

    /**
     * Runs execute exactly ten times; each call builds its own grid and random junctions, so the
     * candidates are independent of one another.
     */
    private ArrayList<HallwayPlacerResult> pickBest_getPossibleJunctions(MapArea boundedHallwayArea, int minNodes) {
        ArrayList<HallwayPlacerResult> possibleJunctions = new ArrayList<>();
        HallwayPlacerResult result = null;
        for (int x = 0; x < 10; x++) {
            result = execute(boundedHallwayArea, minNodes);
            possibleJunctions.add(result);
        }

        return possibleJunctions;
    }

    private boolean containsDeadEnd(HallwayPlacerResult result) {
        for (HallwayJunction junction : result.originalJunctions) {
            if (junction.connections.size() == 1) return true;
        }
        return false;
    }

    private boolean containsTIntersection(HallwayPlacerResult result) {
        for (HallwayJunction junction : result.originalJunctions) {
            if (junction.connections.size() > 2) return true;
        }
        return false;
    }

    /**
     * Performs one full random layout for the box and returns the hallway strips and junction
     * rooms in world coordinates, together with the grid and the unshifted junctions, and fills in
     * the area totals that pickBest rates.
     */
    public HallwayPlacerResult execute(MapArea box, int minNodes) {
        // The tile count is rounded up to cover the box and then raised to a multiple of 3.
        // Example: width 200 with gridSize 48 gives ceil(4.17) = 5 and then 6 tiles.
        int gridTileWidth = (int) Math.ceil((double) box.size.width / (double) gridSize);
        while (gridTileWidth % 3 != 0) {
            gridTileWidth++;
        }

        int gridTileHeight = (int) Math.ceil((double) box.size.height / (double) gridSize);
        while (gridTileHeight % 3 != 0) gridTileHeight++;

        // Junction points are tested against this box. It is shrunk by hallwaySide and moved to
        // the origin because the points are computed in grid-local coordinates that start at 0.
        MapArea relativeZeroBox = box.shrink(hallwaySide);
        relativeZeroBox.position.x = 0;
        relativeZeroBox.position.y = 0;

        HallwayGrid grid = new HallwayGrid(gridTileWidth, gridTileHeight);

        // Marks the selected tiles with flag; only some of them will end up with a junction.
        ArrayList<HallwayGridTile> selectedGridNodes = selectNodes(grid, minNodes);

        // Only selected tiles whose random point falls inside the zero-origin box receive a
        // junction and take part in the connections.
        ArrayList<HallwayJunction> junctions = createJunctions(relativeZeroBox, selectedGridNodes);

        // Writes edge flags and positions on the tiles that the routes cross, then moves the
        // junction offsets onto those positions.
        connectJunctions(grid, junctions);

        // Reads the edge state written by connectJunctions; the resulting strips are still in
        // grid-local coordinates.
        ArrayList<MapRoom> hallways = createHallways(grid);
        //offset hallways
        for (MapRoom hallway : hallways) {
            // Moves each strip from grid-local space into world space by the box position.
            hallway.position.x += box.position.x;
            hallway.position.y += box.position.y;
        }

        ArrayList<MapRoom> relativizedJunctions = new ArrayList<>();
        for (HallwayJunction junction : junctions) {
            MapRoom relativizedJunction = new MapRoom();
            // Tile origin plus junction offset gives the junction point. Subtracting junctionSide
            // centers the 9x9 square on it: tile 2 with offset 20 and gridSize 48 gives 96 + 20 -
            // 4 = 112, before the box offset is added.
            relativizedJunction.position.x = junction.gridNode.x * gridSize + junction.offsetX - junctionSide + box.position.x;
            relativizedJunction.position.y = junction.gridNode.y * gridSize + junction.offsetY - junctionSide + box.position.y;
            relativizedJunction.size.width = junctionSize;
            relativizedJunction.size.height = junctionSize;
            // Marks these rooms as hallway intersections so they can be told apart from the plain
            // hallway strips.
            relativizedJunction.flag = RoomFlag.FLAG_HallwayIntersection;
            relativizedJunctions.add(relativizedJunction);
        }

        HallwayPlacerResult result = new HallwayPlacerResult();
        result.grid = grid;
        result.junctions = relativizedJunctions;
        result.originalJunctions = junctions;
        result.hallways = hallways;

        // Sum of the strip areas, so overlapping strips are counted more than once.
        result.totalHallwayArea = hallways.stream().mapToInt(MapRoom::area).sum();
        // Area of the rectangle around all strips, which pickBest weighs against the summed strip
        // area.
        result.totalArea = MapUtil.getBoundingBox(hallways).area();

        return result;
    }

    /**
     * Collects the strips of every tile in column-major order, dropping tiny pieces and pieces
     * that lie wholly inside a junction square.
     */
    private ArrayList<MapRoom> createHallways(HallwayGrid grid) {
        ArrayList<MapRoom> hallways = new ArrayList<>();

        for (int x = 0; x < grid.width; x++) {
            for (int y = 0; y < grid.height; y++) {
                HallwayGridTile tile = grid.grid[x][y];
                Collection<MapRoom> tileHallways = createHallways(tile);

                // Drops pieces with both sides at most 5 unless the piece is exactly 5x5. Example:
                // 5x4 and 3x5 are removed, while 5x5 and 5x6 are kept.
                tileHallways.removeIf(hallway -> (hallway.size.width <= 5 && hallway.size.height < 5) || (hallway.size.width < 5 && hallway.size.height <= 5));

                {//remove hallways that are enclosed in junction room
                    HallwayJunction junction = tile.junction;
                    if (junction != null) {
                        // Same square as the junction rooms that execute builds, but without the
                        // box offset, because the strips here are still local.
                        int junctionX = tile.x * gridSize + tile.junction.offsetX - junctionSide;
                        int junctionY = tile.y * gridSize + tile.junction.offsetY - junctionSide;
                        MapArea junctionArea = new MapArea(junctionX, junctionY, junctionSize, junctionSize);
                        // A strip fully covered by the junction square adds nothing once the
                        // square is placed, so it is removed.
                        tileHallways.removeIf(hallway -> junctionArea.contains(hallway));
                    }
                }

                hallways.addAll(tileHallways);
            }
        }

        return hallways;
    }

    /**
     * Chooses a shape builder from the four edge flags of the tile. Each of the 16 flag
     * combinations has its own branch, and a tile with no flagged edge yields no strips.
     */
    private Collection<MapRoom> createHallways(HallwayGridTile tile) {
        ArrayList<MapRoom> hallways = new ArrayList<>();

        if (!tile.eastEdge.flag && !tile.westEdge.flag && !tile.northEdge.flag && !tile.southEdge.flag) {
            return hallways;
        }

        if (tile.eastEdge.flag && tile.westEdge.flag && !tile.northEdge.flag && !tile.southEdge.flag) {
            return createHallwayEastWest(tile);
        }

        if (!tile.eastEdge.flag && !tile.westEdge.flag && tile.northEdge.flag && tile.southEdge.flag) {
            return createHallwayNorthSouth(tile);
        }

        if (tile.eastEdge.flag && tile.westEdge.flag && tile.northEdge.flag && !tile.southEdge.flag) {
            return createHallwayEastWestNorth(tile);
        }

        if (tile.eastEdge.flag && tile.westEdge.flag && !tile.northEdge.flag && tile.southEdge.flag) {
            return createHallwayEastWestSouth(tile);
        }

        if (!tile.eastEdge.flag && tile.westEdge.flag && tile.northEdge.flag && tile.southEdge.flag) {
            return createHallwayNorthSouthWest(tile);
        }

        if (tile.eastEdge.flag && !tile.westEdge.flag && tile.northEdge.flag && tile.southEdge.flag) {
            return createHallwayNorthSouthEast(tile);
        }

        if (tile.eastEdge.flag && !tile.westEdge.flag && tile.northEdge.flag && !tile.southEdge.flag) {
            return createHallwayNorthEast(tile);
        }

        if (!tile.eastEdge.flag && tile.westEdge.flag && tile.northEdge.flag && !tile.southEdge.flag) {
            return createHallwayNorthWest(tile);
        }

        if (tile.eastEdge.flag && !tile.westEdge.flag && !tile.northEdge.flag && tile.southEdge.flag) {
            return createHallwaySouthEast(tile);
        }

        if (!tile.eastEdge.flag && tile.westEdge.flag && !tile.northEdge.flag && tile.southEdge.flag) {
            return createHallwaySouthWest(tile);
        }

        if (tile.eastEdge.flag && tile.westEdge.flag && tile.northEdge.flag && tile.southEdge.flag) {
            return createHallwayNorthEastSouthWest(tile);
        }

        if (tile.eastEdge.flag && !tile.westEdge.flag && !tile.northEdge.flag && !tile.southEdge.flag) {
            return createHallwayEast(tile);
        }

        if (!tile.eastEdge.flag && tile.westEdge.flag && !tile.northEdge.flag && !tile.southEdge.flag) {
            return createHallwayWest(tile);
        }

        if (!tile.eastEdge.flag && !tile.westEdge.flag && tile.northEdge.flag && !tile.southEdge.flag) {
            return createHallwayNorth(tile);
        }

        if (!tile.eastEdge.flag && !tile.westEdge.flag && !tile.northEdge.flag && tile.southEdge.flag) {
            return createHallwaySouth(tile);
        }

        return hallways;
    }

    /**
     * Dead end entered from the north: one vertical strip from the tile's top edge down to the
     * junction, on the junction's column. It needs tile.junction to be set.
     */
    private Collection<MapRoom> createHallwayNorth(HallwayGridTile tile) {
        ArrayList<MapRoom> hallways = new ArrayList<>();

        {//start node north until junction
            MapRoom room = new MapRoom();
            room.position.x = tile.x * gridSize + tile.junction.offsetX - hallwaySide;
            room.position.y = tile.y * gridSize;
            room.size.width = hallwaySize;
            // The strip runs to offsetY + 3 so it covers the junction row plus its lower side.
            // Example: offsetY 20 gives height 23, covering rows 0..22 of the tile.
            room.size.height = tile.junction.offsetY + hallwaySize - hallwaySide;//include junction and sides
            hallways.add(room);
        }
        return hallways;
    }

    /**
     * Dead end entered from the south: one vertical strip from the junction down to the tile's
     * bottom edge. It needs tile.junction.
     */
    private Collection<MapRoom> createHallwaySouth(HallwayGridTile tile) {
        ArrayList<MapRoom> hallways = new ArrayList<>();

        {//start node south until junction
            MapRoom room = new MapRoom();
            // Starts hallwaySide above the junction. Example: gridSize 48 and offsetY 20 give
            // height 30, with the top at 48 - 30 = 18.
            int height = gridSize - tile.junction.offsetY + hallwaySide;//include junction and sides
            room.position.x = tile.x * gridSize + tile.junction.offsetX - hallwaySide;
            room.position.y = tile.y * gridSize + (gridSize - height);
            room.size.width = hallwaySize;
            room.size.height = height;
            hallways.add(room);
        }
        return hallways;
    }

    /**
     * Dead end entered from the east: one horizontal strip from the junction to the tile's right
     * edge, on the junction's row. It needs tile.junction.
     */
    private Collection<MapRoom> createHallwayEast(HallwayGridTile tile) {
        ArrayList<MapRoom> hallways = new ArrayList<>();

        {//start node east until junction
            MapRoom room = new MapRoom();
            // Example: gridSize 48 and offsetX 30 give width 20, starting at x 28, so the strip
            // covers the junction column minus its side.
            int width = gridSize - tile.junction.offsetX + hallwaySide;//include junction and sides
            room.position.x = tile.x * gridSize + (gridSize - width);
            room.position.y = tile.y * gridSize + tile.junction.offsetY - hallwaySide;
            room.size.width = width;
            room.size.height = hallwaySize;
            hallways.add(room);
        }
        return hallways;
    }

    /**
     * Dead end entered from the west: one horizontal strip from the tile's left edge to the
     * junction, with width offsetX + 3. It needs tile.junction.
     */
    private Collection<MapRoom> createHallwayWest(HallwayGridTile tile) {
        ArrayList<MapRoom> hallways = new ArrayList<>();

        {//start node west until junction
            MapRoom room = new MapRoom();
            room.position.x = tile.x * gridSize;
            room.position.y = tile.y * gridSize + tile.junction.offsetY - hallwaySide;
            room.size.width = tile.junction.offsetX + hallwaySize - hallwaySide;//include junction and sides
            room.size.height = hallwaySize;
            hallways.add(room);
        }

        return hallways;
    }

    /**
     * Four-way tile. It builds one three-sided shape and then adds the fourth arm, which runs
     * along that arm's edge row to whichever vertical strip spans that row, so that all the pieces
     * touch.
     */
    private Collection<MapRoom> createHallwayNorthEastSouthWest(HallwayGridTile tile) {
        HallwayJunction junction = tile.junction;
        // With no junction, or when the junction row matches the east crossing, the
        // north-south-east shape is used and the west arm is added. Otherwise the north-south-west
        // shape is used and the east arm is added.
        if (junction != null && junction.offsetY != tile.eastEdge.position) {
            Collection<MapRoom> hallways = createHallwayNorthSouthWest(tile);
            // The north strip of the north-south-west shape reaches down to the west row. An east
            // row above the west row therefore lies within that strip, so the east arm runs to the
            // north column, and in the other case it runs to the south column.
            if (tile.eastEdge.position < tile.westEdge.position) {
                //east line up to the north hallway
                MapRoom room = new MapRoom();
                int width = gridSize - tile.northEdge.position + hallwaySide;
                room.position.x = tile.x * gridSize + (gridSize - width);
                room.position.y = tile.y * gridSize + tile.eastEdge.position - hallwaySide;
                room.size.width = width;
                room.size.height = hallwaySize;
                hallways.add(room);
            } else {
                //east line up to the south hallway
                MapRoom room = new MapRoom();
                int width = gridSize - tile.southEdge.position + hallwaySide;
                room.position.x = tile.x * gridSize + (gridSize - width);
                room.position.y = tile.y * gridSize + tile.eastEdge.position - hallwaySide;
                room.size.width = width;
                room.size.height = hallwaySize;
                hallways.add(room);
            }
            return hallways;
        } else {
            Collection<MapRoom> hallways = createHallwayNorthSouthEast(tile);
            // In the north-south-east shape the north strip ends at the east row, so a west row
            // above it meets the north column, and otherwise the west arm meets the south column.
            if (tile.westEdge.position < tile.eastEdge.position) {
                //west line up to the north hallway
                MapRoom room = new MapRoom();
                room.position.x = tile.x * gridSize;
                room.position.y = tile.y * gridSize + tile.westEdge.position - hallwaySide;
                room.size.width = tile.northEdge.position + hallwaySize - hallwaySide;
                room.size.height = hallwaySize;
                hallways.add(room);
            } else {
                //west line up to the south hallway
                MapRoom room = new MapRoom();
                room.position.x = tile.x * gridSize;
                room.position.y = tile.y * gridSize + tile.westEdge.position - hallwaySide;
                room.size.width = tile.southEdge.position + hallwaySize - hallwaySide;
                room.size.height = hallwaySize;
                hallways.add(room);
            }
            return hallways;
        }
    }

    /**
     * L-shape: a vertical strip from the bottom edge up to the west row, on the south column, plus
     * a horizontal strip from the left edge to that column. The +3 and -2 terms make the strips
     * overlap at the corner.
     */
    private Collection<MapRoom> createHallwaySouthWest(HallwayGridTile tile) {
        ArrayList<MapRoom> hallways = new ArrayList<>();

        {//south to west
            MapRoom room = new MapRoom();
            int height = gridSize - tile.westEdge.position + hallwaySide;
            room.position.x = tile.x * gridSize + tile.southEdge.position - hallwaySide;
            room.position.y = tile.y * gridSize + (gridSize - height);
            room.size.width = hallwaySize;
            room.size.height = height;
            hallways.add(room);
        }

        {//west line
            MapRoom room = new MapRoom();
            room.position.x = tile.x * gridSize;
            room.position.y = tile.y * gridSize + tile.westEdge.position - hallwaySide;
            room.size.width = tile.southEdge.position + hallwaySize - hallwaySide;
            room.size.height = hallwaySize;
            hallways.add(room);
        }
        return hallways;
    }

    /**
     * L-shape: a vertical strip from the bottom edge up to the east row, plus a horizontal strip
     * from the right edge to the south column, overlapping at the corner.
     */
    private Collection<MapRoom> createHallwaySouthEast(HallwayGridTile tile) {
        ArrayList<MapRoom> hallways = new ArrayList<>();

        {//south to east
            MapRoom room = new MapRoom();
            int height = gridSize - tile.eastEdge.position + hallwaySide;
            room.position.x = tile.x * gridSize + tile.southEdge.position - hallwaySide;
            room.position.y = tile.y * gridSize + (gridSize - height);
            room.size.width = hallwaySize;
            room.size.height = height;
            hallways.add(room);
        }

        {//east line
            MapRoom room = new MapRoom();
            // Example: gridSize 48 and south column 20 give width 30, starting at x 18, so the arm
            // covers the vertical strip at columns 18..22.
            int width = gridSize - tile.southEdge.position + hallwaySide;
            room.position.x = tile.x * gridSize + (gridSize - width);
            room.position.y = tile.y * gridSize + tile.eastEdge.position - hallwaySide;
            room.size.width = width;
            room.size.height = hallwaySize;
            hallways.add(room);
        }
        return hallways;
    }

    /**
     * L-shape: a vertical strip from the top edge down to the west row, plus a horizontal strip
     * from the left edge to the north column.
     */
    private Collection<MapRoom> createHallwayNorthWest(HallwayGridTile tile) {
        ArrayList<MapRoom> hallways = new ArrayList<>();

        {//north to west
            MapRoom room = new MapRoom();
            room.position.x = tile.x * gridSize + tile.northEdge.position - hallwaySide;
            room.position.y = tile.y * gridSize;
            room.size.width = hallwaySize;
            room.size.height = tile.westEdge.position + hallwaySize - hallwaySide;
            hallways.add(room);
        }

        {//west line
            MapRoom room = new MapRoom();
            room.position.x = tile.x * gridSize;
            room.position.y = tile.y * gridSize + tile.westEdge.position - hallwaySide;
            room.size.width = tile.northEdge.position + hallwaySize - hallwaySide;
            room.size.height = hallwaySize;
            hallways.add(room);
        }
        return hallways;
    }

    /**
     * L-shape: a vertical strip from the top edge down to the east row, plus a horizontal strip
     * from the right edge to the north column.
     */
    private Collection<MapRoom> createHallwayNorthEast(HallwayGridTile tile) {
        ArrayList<MapRoom> hallways = new ArrayList<>();

        {//north to east
            MapRoom room = new MapRoom();
            room.position.x = tile.x * gridSize + tile.northEdge.position - hallwaySide;
            room.position.y = tile.y * gridSize;
            room.size.width = hallwaySize;
            room.size.height = tile.eastEdge.position + hallwaySize - hallwaySide;
            hallways.add(room);
        }

        {//east line
            MapRoom room = new MapRoom();
            int width = gridSize - tile.northEdge.position + hallwaySide;
            room.position.x = tile.x * gridSize + (gridSize - width);
            room.position.y = tile.y * gridSize + tile.eastEdge.position - hallwaySide;
            room.size.width = width;
            room.size.height = hallwaySize;
            hallways.add(room);
        }

        return hallways;
    }

    /**
     * T-shape: north and south strips meet the east row from above and below, and the east arm is
     * widened to reach whichever of the two columns lies further left.
     */
    private Collection<MapRoom> createHallwayNorthSouthEast(HallwayGridTile tile) {
        ArrayList<MapRoom> hallways = new ArrayList<>();

        {//north to east
            MapRoom room = new MapRoom();
            room.position.x = tile.x * gridSize + tile.northEdge.position - hallwaySide;
            room.position.y = tile.y * gridSize;
            room.size.width = hallwaySize;
            room.size.height = tile.eastEdge.position + hallwaySize - hallwaySide;
            hallways.add(room);
        }

        {//south to east
            MapRoom room = new MapRoom();
            int height = gridSize - tile.eastEdge.position + hallwaySide;
            room.position.x = tile.x * gridSize + tile.southEdge.position - hallwaySide;
            room.position.y = tile.y * gridSize + (gridSize - height);
            room.size.width = hallwaySize;
            room.size.height = height;
            hallways.add(room);
        }

        {//east line
            MapRoom room = new MapRoom();
            // Example: gridSize 48, north 20 and south 30 give width 48 - 20 + 2 = 30, starting at
            // x 18, which covers both vertical strips.
            int width = gridSize - Math.min(tile.northEdge.position, tile.southEdge.position) + hallwaySide;
            room.position.x = tile.x * gridSize + (gridSize - width);
            room.position.y = tile.y * gridSize + tile.eastEdge.position - hallwaySide;
            room.size.width = width;
            room.size.height = hallwaySize;
            hallways.add(room);
        }

        return hallways;
    }

    /**
     * T-shape: north and south strips meet the west row, and the west arm reaches whichever column
     * lies further right.
     */
    private Collection<MapRoom> createHallwayNorthSouthWest(HallwayGridTile tile) {
        ArrayList<MapRoom> hallways = new ArrayList<>();

        {//north
            MapRoom room = new MapRoom();
            room.position.x = tile.x * gridSize + tile.northEdge.position - hallwaySide;
            room.position.y = tile.y * gridSize;
            room.size.width = hallwaySize;
            room.size.height = tile.westEdge.position + hallwaySize - hallwaySide;
            hallways.add(room);
        }

        {//south
            MapRoom room = new MapRoom();
            int height = gridSize - tile.westEdge.position + hallwaySide;
            room.position.x = tile.x * gridSize + tile.southEdge.position - hallwaySide;
            room.position.y = tile.y * gridSize + (gridSize - height);
            room.size.width = hallwaySize;
            room.size.height = height;
            hallways.add(room);
        }

        {//west line

            MapRoom room = new MapRoom();
            room.position.x = tile.x * gridSize;
            room.position.y = tile.y * gridSize + tile.westEdge.position - hallwaySide;
            // Example: north 20 and south 30 give width 30 + 3 = 33, covering columns 0..32 and
            // thus both strips at 18..22 and 28..32.
            room.size.width = Math.max(tile.northEdge.position, tile.southEdge.position) + hallwaySize - hallwaySide;
            room.size.height = hallwaySize;
            hallways.add(room);
        }

        return hallways;
    }

    /**
     * T-shape: west and east arms meet the south column, and the south strip rises to whichever
     * arm row lies higher.
     */
    private Collection<MapRoom> createHallwayEastWestSouth(HallwayGridTile tile) {
        ArrayList<MapRoom> hallways = new ArrayList<>();

        {//south
            MapRoom room = new MapRoom();
            // Example: gridSize 48, east row 14 and west row 26 give height 48 - 14 + 2 = 36, with
            // the top at row 12, which covers both arms.
            int height = gridSize - Math.min(tile.eastEdge.position, tile.westEdge.position) + hallwaySide;
            room.position.x = tile.x * gridSize + tile.southEdge.position - hallwaySide;
            room.position.y = tile.y * gridSize + (gridSize - height);
            room.size.width = hallwaySize;
            room.size.height = height;
            hallways.add(room);
        }

        {//west
            MapRoom room = new MapRoom();
            room.position.x = tile.x * gridSize;
            room.position.y = tile.y * gridSize + tile.westEdge.position - hallwaySide;
            room.size.width = tile.southEdge.position + hallwaySize - hallwaySide;
            room.size.height = hallwaySize;
            hallways.add(room);
        }

        {//east
            MapRoom room = new MapRoom();
            int width = gridSize - tile.southEdge.position + hallwaySide;
            room.position.x = tile.x * gridSize + (gridSize - width);
            room.position.y = tile.y * gridSize + tile.eastEdge.position - hallwaySide;
            room.size.width = width;
            room.size.height = hallwaySize;
            hallways.add(room);
        }
        return hallways;
    }

    /**
     * T-shape: west and east arms meet the north column, and the north strip descends to whichever
     * arm row lies lower.
     */
    private Collection<MapRoom> createHallwayEastWestNorth(HallwayGridTile tile) {
        ArrayList<MapRoom> hallways = new ArrayList<>();

        {//north
            MapRoom room = new MapRoom();
            room.position.x = tile.x * gridSize + tile.northEdge.position - hallwaySide;
            room.position.y = tile.y * gridSize;
            room.size.width = hallwaySize;
            // Example: east 14 and west 26 give height 26 + 3 = 29, which covers rows 0..28 and
            // includes the lower arm.
            room.size.height = Math.max(tile.eastEdge.position, tile.westEdge.position) + hallwaySize - hallwaySide;
            hallways.add(room);
        }

        {//west
            MapRoom room = new MapRoom();
            room.position.x = tile.x * gridSize;
            room.position.y = tile.y * gridSize + tile.westEdge.position - hallwaySide;
            room.size.width = tile.northEdge.position + hallwaySize - hallwaySide;
            room.size.height = hallwaySize;
            hallways.add(room);
        }

        {//east line
            MapRoom room = new MapRoom();
            int width = gridSize - tile.northEdge.position + hallwaySide;
            room.position.x = tile.x * gridSize + (gridSize - width);
            room.position.y = tile.y * gridSize + tile.eastEdge.position - hallwaySide;
            room.size.width = width;
            room.size.height = hallwaySize;
            hallways.add(room);
        }
        return hallways;
    }

    /**
     * Straight north-south pass. When both crossings share a column, one full-height strip is
     * used. Otherwise two vertical half strips are joined by a horizontal jog.
     */
    private Collection<MapRoom> createHallwayNorthSouth(HallwayGridTile tile) {
        ArrayList<MapRoom> hallways = new ArrayList<>();
        if (tile.northEdge.position == tile.southEdge.position) {
            MapRoom room = new MapRoom();
            room.position.x = tile.x * gridSize + tile.northEdge.position - hallwaySide;
            room.position.y = tile.y * gridSize;
            room.size.width = hallwaySize;
            room.size.height = gridSize;
            hallways.add(room);
        } else {
            // Without a junction the jog row is halfGridSize. With a junction it is the junction
            // row, so the hallway passes through the junction.
            if (tile.junction == null) {
                MapRoom room = new MapRoom();
                room.position.x = tile.x * gridSize + tile.northEdge.position - hallwaySide;
                room.position.y = tile.y * gridSize;
                room.size.width = hallwaySize;
                // Example: gridSize 48 gives height 24 + 3 = 27, covering rows 0..26 and therefore
                // the jog row 22..26.
                room.size.height = halfGridSize + hallwaySize - hallwaySide;
                hallways.add(room);

                {//south to center
                    MapRoom room2 = new MapRoom();
                    int height = gridSize - halfGridSize + hallwaySide;
                    room2.position.x = tile.x * gridSize + tile.southEdge.position - hallwaySide;
                    room2.position.y = tile.y * gridSize + (gridSize - height);
                    room2.size.width = hallwaySize;
                    room2.size.height = height;
                    hallways.add(room2);

                    {//horizontal line
                        MapRoom room3 = new MapRoom();
                        // The jog spans from one column to the other plus the strip thickness.
                        // Example: columns 14 and 30 give width 21, starting at 12, which covers
                        // 12..32 and both strips.
                        int width = hallwaySize + Math.max(tile.northEdge.position, tile.southEdge.position) - Math.min(tile.northEdge.position, tile.southEdge.position);
                        room3.position.x = tile.x * gridSize + Math.min(tile.northEdge.position, tile.southEdge.position) - hallwaySide;
                        room3.position.y = tile.y * gridSize + halfGridSize - hallwaySide;
                        room3.size.width = width;
                        room3.size.height = hallwaySize;
                        hallways.add(room3);
                    }
                }
            } else {
                MapRoom room = new MapRoom();
                room.position.x = tile.x * gridSize + tile.northEdge.position - hallwaySide;
                room.position.y = tile.y * gridSize;
                room.size.width = hallwaySize;
                room.size.height = tile.junction.offsetY + hallwaySize - hallwaySide;
                hallways.add(room);

                {//south to center
                    MapRoom room2 = new MapRoom();
                    int height = gridSize - tile.junction.offsetY + hallwaySide;
                    room2.position.x = tile.x * gridSize + tile.southEdge.position - hallwaySide;
                    room2.position.y = tile.y * gridSize + (gridSize - height);
                    room2.size.width = hallwaySize;
                    room2.size.height = height;
                    hallways.add(room2);

                    {//horizontal line
                        MapRoom room3 = new MapRoom();
                        int width = hallwaySize + Math.max(tile.northEdge.position, tile.southEdge.position) - Math.min(tile.northEdge.position, tile.southEdge.position);
                        room3.position.x = tile.x * gridSize + Math.min(tile.northEdge.position, tile.southEdge.position) - hallwaySide;
                        room3.position.y = tile.y * gridSize + tile.junction.offsetY - hallwaySide;
                        room3.size.width = width;
                        room3.size.height = hallwaySize;
                        hallways.add(room3);
                    }
                }
            }


        }
        return hallways;
    }

    /**
     * Straight east-west pass. When both crossings share a row, one full-width strip is used.
     * Otherwise two horizontal half strips are joined by a vertical jog at halfGridSize or at the
     * junction column.
     */
    private ArrayList<MapRoom> createHallwayEastWest(HallwayGridTile tile) {
        ArrayList<MapRoom> hallways = new ArrayList<>();
        if (tile.eastEdge.position == tile.westEdge.position) {
            MapRoom room = new MapRoom();
            room.position.x = tile.x * gridSize;
            room.position.y = tile.y * gridSize + tile.westEdge.position - hallwaySide;
            room.size.width = gridSize;
            room.size.height = hallwaySize;
            hallways.add(room);
        } else {
            if (tile.junction == null) {
                MapRoom room = new MapRoom();
                room.position.x = tile.x * gridSize;
                room.position.y = tile.y * gridSize + tile.westEdge.position - hallwaySide;
                room.size.width = halfGridSize + hallwaySize - hallwaySide;
                room.size.height = hallwaySize;
                hallways.add(room);

                {//east to center
                    MapRoom room2 = new MapRoom();
                    int width = gridSize - halfGridSize + hallwaySide;
                    room2.position.x = tile.x * gridSize + (gridSize - width);
                    room2.position.y = tile.y * gridSize + tile.eastEdge.position - hallwaySide;
                    room2.size.width = width;
                    room2.size.height = hallwaySize;
                    hallways.add(room2);

                    {//vertical line
                        MapRoom room3 = new MapRoom();
                        // Example: east row 14 and west row 30 give height 5 + 16 = 21, starting
                        // at row 12 and covering both arms.
                        int height = hallwaySize + Math.max(tile.eastEdge.position, tile.westEdge.position) - Math.min(tile.eastEdge.position, tile.westEdge.position);
                        room3.position.x = tile.x * gridSize + halfGridSize - hallwaySide;
                        room3.position.y = tile.y * gridSize + Math.min(tile.eastEdge.position, tile.westEdge.position) - hallwaySide;
                        room3.size.width = hallwaySize;
                        room3.size.height = height;
                        hallways.add(room3);
                    }
                }
            } else {

                MapRoom room = new MapRoom();
                room.position.x = tile.x * gridSize;
                room.position.y = tile.y * gridSize + tile.westEdge.position - hallwaySide;
                room.size.width = tile.junction.offsetX + hallwaySize - hallwaySide;
                room.size.height = hallwaySize;
                hallways.add(room);

                {//east to center
                    MapRoom room2 = new MapRoom();
                    int width = gridSize - tile.junction.offsetX + hallwaySide;
                    room2.position.x = tile.x * gridSize + (gridSize - width);
                    room2.position.y = tile.y * gridSize + tile.eastEdge.position - hallwaySide;
                    room2.size.width = width;
                    room2.size.height = hallwaySize;
                    hallways.add(room2);

                    {//vertical line
                        MapRoom room3 = new MapRoom();
                        int height = hallwaySize + Math.max(tile.eastEdge.position, tile.westEdge.position) - Math.min(tile.eastEdge.position, tile.westEdge.position);
                        room3.position.x = tile.x * gridSize + tile.junction.offsetX - hallwaySide;
                        room3.position.y = tile.y * gridSize + Math.min(tile.eastEdge.position, tile.westEdge.position) - hallwaySide;
                        room3.size.width = hallwaySize;
                        room3.size.height = height;
                        hallways.add(room3);
                    }
                }
            }


        }
        return hallways;
    }

    /**
     * Routes a path for every listed junction pair, then calls realignJunctions. Routing must come
     * first because realignment reads the edge positions it writes.
     */
    private void connectJunctions(HallwayGrid grid, ArrayList<HallwayJunction> junctions) {
        AStarPathFinder pathFinder = new AStarPathFinder(new EmptyMap(grid.width, grid.height), 20, false);
        for (HallwayJunction junction : junctions) {
            for (HallwayJunction connection : junction.connections) {
                // A neighbor whose own loop has already run is skipped, so a pair listed by both
                // junctions is routed only from the first one processed.
                if (connection.didConnect) continue;
                connect(pathFinder, grid, junction, connection);
            }
            // Set after the inner loop, so later junctions skip this one.
            junction.didConnect = true;
        }

        //realign junctions
        realignJunctions(junctions);
    }

    /**
     * Overwrites each junction tile's set edges with that junction's offsets and then copies edge
     * positions back into the offsets. An edge position of 0 counts as unset, which holds because
     * drawn offsets are at least junctionPadding, which is at least 1.
     */
    private void realignJunctions(ArrayList<HallwayJunction> junctions) {
        // A random order decides which junction's values are written last when edges are touched
        // by more than one junction in these loops.
        Utils.shuffle(junctions);
        //reset
        for (HallwayJunction junction : junctions) {
            HallwayGridTile tile = junction.gridNode;
            // North and south edges store a column (offsetX), while east and west edges store a
            // row (offsetY).
            if (tile.southEdge.position != 0) {
                tile.southEdge.position = junction.offsetX;
            }
            if (tile.northEdge.position != 0) {
                tile.northEdge.position = junction.offsetX;
            }
            if (tile.eastEdge.position != 0) {
                tile.eastEdge.position = junction.offsetY;
            }
            if (tile.westEdge.position != 0) {
                tile.westEdge.position = junction.offsetY;
            }
        }

        // Copies edge positions back into the offsets. When north and south differ, north is
        // checked later and wins; likewise west wins over east.
        for (HallwayJunction junction : junctions) {
            HallwayGridTile tile = junction.gridNode;
            //south
            if (tile.southEdge.position != 0 && tile.southEdge.position != junction.offsetX) {
                junction.offsetX = tile.southEdge.position;
            }
            //north
            if (tile.northEdge.position != 0 && tile.northEdge.position != junction.offsetX) {
                junction.offsetX = tile.northEdge.position;
            }
            //east
            if (tile.eastEdge.position != 0 && tile.eastEdge.position != junction.offsetY) {
                junction.offsetY = tile.eastEdge.position;
            }
            //west
            if (tile.westEdge.position != 0 && tile.westEdge.position != junction.offsetY) {
                junction.offsetY = tile.westEdge.position;
            }
        }
    }

    /**
     * Walks the path from junction1's tile to junction2's tile and marks each entered tile and the
     * edge for the travel direction, so that createHallways knows where the hallway crosses.
     */
    private void connect(AStarPathFinder pathFinder, HallwayGrid grid, HallwayJunction junction1, HallwayJunction junction2) {
        Path path = pathFinder.findPath(null, junction1.gridNode.x, junction1.gridNode.y, junction2.gridNode.x, junction2.gridNode.y);
        // Starts at step 1 because each step needs its predecessor to give a direction, so the
        // start tile itself is not marked here.
        for (int x = 1; x < path.getLength(); x++) {
            Path.Step nodePrevious = path.getStep(x - 1);
            Path.Step nodeCurrent = path.getStep(x);
            HallwayGridTile tileCurrent = grid.grid[nodeCurrent.getX()][nodeCurrent.getY()];

            // Records that a route passes through this tile; the edge flag below records the side
            // it uses.
            tileCurrent.flag2 = true;

            Direction direction = Direction.calculate(nodePrevious.getX(), nodePrevious.getY(), nodeCurrent.getX(), nodeCurrent.getY());

            HallwayGridEdge edge = tileCurrent.getEdge(direction);
            // The first route to cross an edge fixes its position, and later routes through the
            // same edge keep it.
            if (!edge.flag) {

                if (direction == Direction.North) {
                    // The crossing follows junction1's column or row, so the whole route is offset
                    // like its starting junction until realignJunctions adjusts it.
                    edge.position = junction1.offsetX;
                } else if (direction == Direction.South) {
                    edge.position = junction1.offsetX;
                } else if (direction == Direction.West) {
                    edge.position = junction1.offsetY;
                } else if (direction == Direction.East) {
                    edge.position = junction1.offsetY;
                }
                edge.flag = true;
            }
        }
    }

    /**
     * Draws a random point in each selected tile, keeps only the points inside the bounded area,
     * links the kept junctions through RoomConnectionFinderUtil and copies each room's
     * connectedRooms into the junction's connections.
     */
    private ArrayList<HallwayJunction> createJunctions(MapArea boundedArea, ArrayList<HallwayGridTile> selectedGridNodes) {
        ArrayList<MapRoom> roomJunctions = new ArrayList<>();
        for (HallwayGridTile selectedGridNode : selectedGridNodes) {
            HallwayJunction hallwayJunction = new HallwayJunction(selectedGridNode);
            // Keeps the point at least junctionPadding from the tile border, so the junction
            // square and hallway strips fit inside the tile.
            hallwayJunction.offsetX = Utils.randInt(junctionPadding, gridSize - junctionPadding);
            hallwayJunction.offsetY = Utils.randInt(junctionPadding, gridSize - junctionPadding);

            MapRoom junction = new MapRoom();
            // Grid-local position of the junction point; this MapRoom serves only for the
            // containment test and the connection search.
            junction.position.x = selectedGridNode.x * gridSize + hallwayJunction.offsetX;
            junction.position.y = selectedGridNode.y * gridSize + hallwayJunction.offsetY;
            junction.reference = hallwayJunction;

            // Tiles outside the area keep their selection flag but get no junction, so they are
            // left out of routing as endpoints.
            if (boundedArea.contains(junction)) {
                roomJunctions.add(junction);
                selectedGridNode.junction = hallwayJunction;
            }
        }

        // Fills connectedRooms on each kept junction room; the reference field maps these rooms
        // back to their HallwayJunction.
        RoomConnectionFinderUtil.determineGabrielGraphSimple(roomJunctions);

        ArrayList<HallwayJunction> junctions = new ArrayList<>();
        for (MapRoom roomJunction : roomJunctions) {
            HallwayJunction junction = (HallwayJunction) roomJunction.reference;
            for (MapRoom room : roomJunction.connectedRooms) {
                junction.connections.add((HallwayJunction) room.reference);
            }
            junctions.add(junction);
        }
        return junctions;
    }

    /**
     * Selects tiles in four passes: three random corners, random rolls, one tile per 2x2 block,
     * and then random fill-up to minNodes. Each chosen tile is flagged and moved from the
     * unselected list to the selected list.
     */
    private ArrayList<HallwayGridTile> selectNodes(HallwayGrid grid, int minNodes) {
        ArrayList<HallwayGridTile> selectedGridNodes = new ArrayList<>();

        ArrayList<HallwayGridTile> notSelectedGridNodes = new ArrayList<>();
        for (int x = 0; x < grid.width; x++) {
            for (int y = 0; y < grid.height; y++) {
                HallwayGridTile tile = grid.grid[x][y];
                notSelectedGridNodes.add(tile);
            }
        }

        {//pick corner nodes
            ArrayList<HallwayGridTile> cornerNodes = new ArrayList<>();
            // The four grid corners; three of them are picked without repeats because each pick is
            // removed from this list.
            cornerNodes.add(grid.grid[0][0]);
            cornerNodes.add(grid.grid[grid.width - 1][0]);
            cornerNodes.add(grid.grid[0][grid.height - 1]);
            cornerNodes.add(grid.grid[grid.width - 1][grid.height - 1]);
            for (int x = 0; x < 3; x++) {
                HallwayGridTile tile = Utils.randomItem(cornerNodes);
                tile.flag = true;
                selectedGridNodes.add(tile);
                notSelectedGridNodes.remove(tile);
                cornerNodes.remove(tile);
            }
        }

        //select random nodes
        for (int x = 0; x < grid.width; x++) {
            for (int y = 0; y < grid.height; y++) {
                HallwayGridTile tile = grid.grid[x][y];
                // Each remaining tile is added when Utils.roll(6) succeeds. The contains check
                // skips corners that were already taken.
                if (Utils.roll(6)) {
                    if (!selectedGridNodes.contains(tile)) {//not select already selected
                        tile.flag = true;
                        selectedGridNodes.add(tile);
                        notSelectedGridNodes.remove(tile);
                    }
                }
            }
        }

        //select partitioned nodes
        for (int x = 0; x < (int) Math.floor(grid.width / 2.0); x++) {
            for (int y = 0; y < (int) Math.floor(grid.height / 2.0); y++) {
                int xAdd = Utils.randInt(0, 1);
                int yAdd = Utils.randInt(0, 1);

                int xSelect = x * 2 + xAdd;
                int ySelect = y * 2 + yAdd;

                HallwayGridTile tile = grid.grid[xSelect][ySelect];
                if (!selectedGridNodes.contains(tile)) {//not select already selected
                    tile.flag = true;
                    selectedGridNodes.add(tile);
                    notSelectedGridNodes.remove(tile);
                }
            }
        }

        //pick extra nodes until minimum is met
        while (selectedGridNodes.size() < minNodes && !notSelectedGridNodes.isEmpty()) {
            HallwayGridTile tile = Utils.randomItem(notSelectedGridNodes);
            tile.flag = true;
            selectedGridNodes.add(tile);
            notSelectedGridNodes.remove(tile);
        }

        return selectedGridNodes;
    }
}
