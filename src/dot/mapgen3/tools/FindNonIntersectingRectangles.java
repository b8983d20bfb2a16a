/*
 * Finds large rectangles inside a bounded area that no room overlaps, working on a coarse grid of
 * 12x12-tile cells. execute lays the cells over the area and closes every cell that a room
 * intersects. It then repeatedly picks a random open cell as a seed, grows it with expandOpenArea
 * into a rectangle of open cells, records it, and closes those cells so later rectangles cannot
 * overlap it. Results that are one cell thick are dropped, and the rest are scaled back to tile
 * coordinates. The grow helpers work in cell indices on the shared regionClosed grid.
 */
package dot.mapgen3.tools;

import dot.mapgen3.MapRoom;

import dalrovel.Utils;
import dalrovel.map.MapArea;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * This will take a bounded area and a set of rooms. It will find open rectangles in the area that the rooms do not intersect.
 */
public class FindNonIntersectingRectangles {

    public ArrayList<MapArea> execute(MapArea boundedArea, ArrayList<MapRoom> intersectingRooms) {
        int regionSize = 12;

        // Ceiling division gives a partial strip its own cell: a width of 30 gives 3 columns, and
        // the last one reaches 6 tiles past the area's edge.
        int regionWidth = (int) Math.ceil(((double) boundedArea.size.width / regionSize));
        int regionHeight = (int) Math.ceil(((double) boundedArea.size.height / regionSize));

        boolean[][] regionClosed = new boolean[regionWidth][regionHeight];

        ArrayList<MapArea> regions = new ArrayList<>();

        for(int x = 0; x < regionWidth; x++) {
            for(int y = 0; y < regionHeight; y++) {
                int regionX = boundedArea.x1() + x * regionSize;
                int regionY = boundedArea.y1() + y * regionSize;
                MapArea area = new MapArea(regionX, regionY, regionSize, regionSize);
                regions.add(area);
            }
        }

        for(MapRoom room : intersectingRooms) {
            ArrayList<MapArea> toRemove = new ArrayList<>();
            for(MapArea region : regions) {
                if(room.intersects(region)) {
                    // The cell index is recovered from the region's tile offset, for example (36 -
                    // 0) / 12 = 3. Closed regions are removed so that later rooms do not test them
                    // again.
                    int regionX = (int)Math.floor(((double)region.position.x - boundedArea.x1()) / regionSize);
                    int regionY = (int)Math.floor(((double)region.position.y - boundedArea.y1()) / regionSize);
                    regionClosed[regionX][regionY] = true;
                    toRemove.add(region);
                }
            }
            regions.removeAll(toRemove);
        }

        ArrayList<MapArea> openAreas = new ArrayList<>();

        // Seeds are taken from every column and row except the last.
        for(int x = 0; x < regionWidth - 1; x++) {
            for(int y = 0; y < regionHeight - 1; y++) {
                if(!regionClosed[x][y]) {
                    // From here on, open areas are in cell units: the position is a cell index and
                    // a seed starts at 1x1.
                    MapArea openArea = new MapArea(x, y, 1, 1);
                    openAreas.add(openArea);
                }
            }
        }

        ArrayList<MapArea> largeAreas = new ArrayList<>();

        while(openAreas.size() > 0) {
            System.out.println("\t\t Large space areas remaining " + openAreas.size());
            MapArea selectedSeed = Utils.randomItem(openAreas);
            openAreas.remove(selectedSeed);
            MapArea largeArea = expandOpenArea(regionClosed, selectedSeed);
            largeAreas.add(largeArea);

            // The chosen rectangle's cells are closed so that later expansions cannot grow into
            // them.
            for(int x = largeArea.x1(); x < largeArea.x2(); x++) {
                for(int y = largeArea.y1(); y < largeArea.y2(); y++) {
                    regionClosed[x][y] = true;
                }
            }

            // Remaining seeds inside the new rectangle are now closed, so they are removed rather
            // than expanded.
            ArrayList<MapArea> toRemove = new ArrayList<>();
            for(MapArea openArea : openAreas) {
                if(openArea.intersects(largeArea))
                    toRemove.add(openArea);
            }
            openAreas.removeAll(toRemove);
        }

        // This also drops seeds that could not grow in both directions.
        largeAreas.removeIf(e -> e.size.width == 1 || e.size.height == 1);

        // resize the region sizes to reflect their actual coordinates
        for(MapArea finalRegion : largeAreas) {
            // Example: with the origin at (100, 50), cell rectangle (2, 1) of size 3x2 becomes
            // position (124, 62) and size 36x24.
            finalRegion.position.x = boundedArea.x1() + finalRegion.position.x * regionSize;
            finalRegion.position.y = boundedArea.y1() + finalRegion.position.y * regionSize;

            finalRegion.size.width = finalRegion.size.width * regionSize;
            finalRegion.size.height = finalRegion.size.height * regionSize;
        }

        return largeAreas;
    }

    /**
     * Grows in rounds from the seed. Each candidate tries to gain one row north and one south
     * while its height is under 5, and one column west and one east while its width is under 5;
     * every success becomes a candidate for the next round. So starting from a 1x1 seed, the
     * result is at most 5x5 cells. Candidates that cannot grow are kept aside. When a whole round
     * produces nothing, the largest rectangle by area among those kept and the current candidates
     * is returned.
     */
    private MapArea expandOpenArea(boolean[][] regionClosed, MapArea openAreaStart) {
        ArrayList<MapArea> openAreas = new ArrayList<>();
        ArrayList<MapArea> goodAreas = new ArrayList<>();
        openAreas.add(openAreaStart);

        while(true) {
            ArrayList<MapArea> newAreas = new ArrayList<>();
            for(MapArea openArea : openAreas) {
                boolean didGrow = false;
                if(openArea.size.height > 5 && openArea.size.width > 5) {
                    return openArea;
                }

                if(openArea.size.height < 5) {
                    MapArea growNorth = growNorth(regionClosed, openArea);
                    if (growNorth != null) {
                        didGrow = true;
                        newAreas.add(growNorth);
                    }

                    MapArea growSouth = growSouth(regionClosed, openArea);
                    if (growSouth != null) {
                        didGrow = true;
                        newAreas.add(growSouth);
                    }
                }

                if(openArea.size.width < 5) {
                    MapArea growWest = growWest(regionClosed, openArea);
                    if (growWest != null) {
                        didGrow = true;
                        newAreas.add(growWest);
                    }

                    MapArea growEast = growEast(regionClosed, openArea);
                    if (growEast != null) {
                        didGrow = true;
                        newAreas.add(growEast);
                    }
                }

                if(!didGrow)
                    goodAreas.add(openArea);
            }

            if(newAreas.isEmpty()) {
                goodAreas.addAll(openAreas);

                // The list always holds the current candidates, which are never empty, so get()
                // has a value.
                return goodAreas.stream().max(Comparator.comparing(MapArea::area)).get();
            }
            openAreas.clear();
            openAreas.addAll(newAreas);
        }
    }
    /**
     * Returns null at column 0, or if any cell in the column to the left is closed.
     */
    private MapArea growWest(boolean[][] regionClosed, MapArea openArea) {
        if(openArea.x1() == 0)
            return null;

        int checkX = openArea.x1() - 1;

        for(int y = 0; y < openArea.size.height; y++) {
            int checkY = openArea.y1() + y;

            if(regionClosed[checkX][checkY])
                return null;
        }
        return new MapArea(openArea.x1()-1, openArea.y1(), openArea.size.width + 1, openArea.size.height);
    }
    /**
     * Tests column x2, the first one past the rectangle, and only does so when x2 + 1 is below the
     * grid width.
     */
    private MapArea growEast(boolean[][] regionClosed, MapArea openArea) {

        int checkX = openArea.x2() + 1;

        if(checkX >= regionClosed.length)
            return null;

        for(int y = 0; y < openArea.size.height; y++) {
            int checkY = openArea.y1() + y;

            if (regionClosed[checkX-1][checkY])
                return null;
        }
        return new MapArea(openArea.x1(), openArea.y1(), openArea.size.width + 1, openArea.size.height);
    }
    /**
     * Returns null at row 0, or if any cell in the row above is closed.
     */
    private MapArea growNorth(boolean[][] regionClosed, MapArea openArea) {
        if(openArea.y1() == 0)
            return null;

        for(int x = 0; x < openArea.size.width; x++) {
            int checkX = openArea.x1() + x;
            int checkY = openArea.y1() - 1;

            if(regionClosed[checkX][checkY])
                return null;
        }
        return new MapArea(openArea.x1(), openArea.y1()-1, openArea.size.width, openArea.size.height+1);
    }
    /**
     * Tests row y2, the first one below the rectangle, and only does so when y2 is below the grid
     * height minus one.
     */
    private MapArea growSouth(boolean[][] regionClosed, MapArea openArea) {
        if(openArea.y2() >= regionClosed[0].length - 1)
            return null;

        for(int x = 0; x < openArea.size.width; x++) {
            int checkX = openArea.x1() + x;
            int checkY = openArea.y2();

            if(regionClosed[checkX][checkY])
                return null;
        }
        return new MapArea(openArea.x1(), openArea.y1(), openArea.size.width, openArea.size.height+1);
    }
}
