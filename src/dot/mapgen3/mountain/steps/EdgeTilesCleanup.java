/*
 * Tidies the edge outline that earlier steps stored in context.edge, changing context.edge and
 * context.heightMap in place. shiftJuttingTiles runs first: it finds single edge tiles sticking
 * out on one side, clears them, and either lowers them or moves the edge one tile back. Any change
 * re-queues the eight neighbours, so changes can cascade batch by batch. removeClumpedTiles then
 * makes one sweep that drops edge tiles with no same-height non-edge neighbour.
 */
package dot.mapgen3.mountain.steps;

import dot.mapgen3.mountain.CreateMountainStep;
import dot.mapgen3.mountain.MountainContext;

import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class EdgeTilesCleanup implements CreateMountainStep {
    @Override
    public void execute(MountainContext context) {
        shiftJuttingTiles(context);
        removeClumpedTiles(context);
    }

    private void shiftJuttingTiles(MountainContext context) {
        int height = context.height;
        int width = context.width;
        boolean[][] isEdge = context.edge;
        byte[][] heightMap = context.heightMap;
        byte[][] marks = context.marks;
        ArrayList<MapPosition> checkEdges = new ArrayList<>();
        // The first batch covers every interior tile; later batches hold only neighbours of tiles
        // changed in the previous batch.
        for (int x = 1; x < width - 1; x++)
            for (int y = 1; y < height - 1; y++)
                checkTile(isEdge, heightMap, marks, x, y, checkEdges);
        ArrayList<MapPosition> checkEdgesNextBatch = new ArrayList<>();
        int attempts = 0;
        while (checkEdges.size() > 0) {
            MapPosition item = checkEdges.get(0);
            checkEdges.remove(0);
            // Queued neighbours can lie on the map border, and checkTile reads all eight
            // neighbours, so border positions are skipped.
            if (item.x > 0 && item.x < width - 1 && item.y > 0 && item.y < height - 1)
                checkTile(isEdge, heightMap, marks, item.x, item.y, checkEdgesNextBatch);
            // The next batch only replaces the current one once it is empty; an empty next batch
            // means the last pass changed nothing, and the loop ends.
            if (!checkEdges.isEmpty()) continue;
            attempts++;
            if (checkEdgesNextBatch.isEmpty()) break;

            checkEdges = checkEdgesNextBatch;
            checkEdgesNextBatch = new ArrayList<>();
        }
    }

    /**
     * A single sweep, so a tile cleared earlier in the scan already counts as non-edge, with its
     * lowered height, for the tiles after it. Example: an edge tile at height 2 whose eight
     * neighbours are all edge tiles or non-edge tiles at heights 1 or 3 stops being edge and drops
     * to 1.
     */
    private void removeClumpedTiles(MountainContext context) {
        int height = context.height;
        int width = context.width;
        boolean[][] isEdge = context.edge;
        byte[][] heightMap = context.heightMap;
        for (int x = 1; x < width - 1; x++) {
            for (int y = 1; y < height - 1; y++) {
                if (!isEdge[x][y]) continue;
                byte meHeight = heightMap[x][y];
                if ((
                        (heightMap[x - 1][y - 1] == meHeight && !isEdge[x - 1][y - 1])
                                || (heightMap[x][y - 1] == meHeight && !isEdge[x][y - 1])
                                || (heightMap[x + 1][y - 1] == meHeight && !isEdge[x + 1][y - 1])
                                || (heightMap[x - 1][y + 1] == meHeight && !isEdge[x - 1][y + 1])
                                || (heightMap[x][y + 1] == meHeight && !isEdge[x][y + 1])
                                || (heightMap[x + 1][y + 1] == meHeight && !isEdge[x + 1][y + 1])
                                || (heightMap[x - 1][y] == meHeight && !isEdge[x - 1][y])
                                || (heightMap[x + 1][y] == meHeight && !isEdge[x + 1][y])
                )) continue;

                isEdge[x][y] = false;
                heightMap[x][y]--;
            }
        }
    }

    /**
     * A tile juts toward a side when that side's neighbour, its two diagonals and the two flanking
     * tiles are all non-edge. The sides are tested north, east, south, west, and only the first
     * match is applied. Non-edge tiles return at once, so re-checking a cleared tile does nothing.
     */
    private void checkTile(boolean[][] isEdge, byte[][] heightMap, byte[][] marks, int x, int y, ArrayList<MapPosition> checkEdges) {
        if (!isEdge[x][y]) return;

        boolean northWest = !isEdge[x - 1][y - 1];
        boolean north = !isEdge[x][y - 1];
        boolean northEast = !isEdge[x + 1][y - 1];
        boolean southWest = !isEdge[x - 1][y + 1];
        boolean south = !isEdge[x][y + 1];
        boolean southEast = !isEdge[x + 1][y + 1];
        boolean west = !isEdge[x - 1][y];
        boolean east = !isEdge[x + 1][y];

        // jutting to north?
        if (west && northWest && north && northEast && east) {
            isEdge[x][y] = false;
            // If the two back diagonals are non-edge too, the tile is a lone spike: it just stops
            // being edge, and it drops one level unless it already matches the tile it points at.
            if (southWest && southEast) {
                if (heightMap[x][y] != heightMap[x][y - 1]) heightMap[x][y]--;
            } else {
                // Otherwise the edge moves onto the tile behind. Example: spike at 2, tile behind
                // at 1, so the tile behind rises to 2; if both were 2, the spike drops to 1
                // instead.
                isEdge[x][y + 1] = true;
                if (heightMap[x][y] == heightMap[x][y + 1]) heightMap[x][y]--;
                else if (heightMap[x][y + 1] < heightMap[x][y]) heightMap[x][y + 1]++;
            }

            // Queuing the neighbours lets a spike that just formed next to this tile be caught in
            // the next batch.
            addSurrounding(x, y, checkEdges);
            return;
            // jutting to east?
        } else if (north && northEast && east && southEast && south) {
            isEdge[x][y] = false;
            if (southWest && northWest) {
                if (heightMap[x][y] != heightMap[x + 1][y]) heightMap[x][y]--;
            } else {
                isEdge[x - 1][y] = true;
                if (heightMap[x][y] == heightMap[x - 1][y]) heightMap[x][y]--;
                else if (heightMap[x - 1][y] < heightMap[x][y]) heightMap[x - 1][y]++;
            }

            addSurrounding(x, y, checkEdges);
            return;
            // jutting to south?
        } else if (east && southEast && south && southWest && west) {
            isEdge[x][y] = false;
            if (northWest && northEast) {
                if (heightMap[x][y] != heightMap[x][y + 1]) heightMap[x][y]--;
            } else {
                isEdge[x][y - 1] = true;
                if (heightMap[x][y] == heightMap[x][y - 1]) heightMap[x][y]--;
                else if (heightMap[x][y - 1] < heightMap[x][y]) heightMap[x][y - 1]++;
            }

            addSurrounding(x, y, checkEdges);
            return;
            // jutting to west?
        } else if (north && northWest && west && southWest && south) {
            isEdge[x][y] = false;
            if (southEast && northEast) {
                if (heightMap[x][y] != heightMap[x - 1][y]) heightMap[x][y]--;
            } else {
                isEdge[x + 1][y] = true;
                if (heightMap[x][y] == heightMap[x + 1][y]) heightMap[x][y]--;
                else if (heightMap[x + 1][y] < heightMap[x][y]) heightMap[x + 1][y]++;
            }

            addSurrounding(x, y, checkEdges);
            return;
        }

    }

    /**
     * Nothing stops the same position being queued twice by different changed tiles, so a batch
     * can hold duplicates.
     */
    private void addSurrounding(int x, int y, ArrayList<MapPosition> checkEdges) {
        checkEdges.add(new MapPosition(x - 1, y - 1));
        checkEdges.add(new MapPosition(x + 1, y - 1));
        checkEdges.add(new MapPosition(x - 1, y + 1));
        checkEdges.add(new MapPosition(x + 1, y + 1));
        checkEdges.add(new MapPosition(x - 1, y));
        checkEdges.add(new MapPosition(x + 1, y));
        checkEdges.add(new MapPosition(x, y - 1));
        checkEdges.add(new MapPosition(x, y + 1));
    }

    private boolean inBounds(boolean[][] tile, int x, int y) {
        if (x < 0) return false;
        if (x >= tile.length) return false;
        if (y < 0) return false;
        if (y >= tile[0].length) return false;
        return true;
    }
}
