/*
 * Recursively cuts a rectangle into smaller rectangles at random positions, leaving a padding gap
 * between the two halves of each cut. split keeps a work list and passes over it repeatedly,
 * flipping the preferred cut direction on each pass. Each zone is either finished (kept by chance
 * while under both maximums, or too small to cut either way) or replaced by the two halves from
 * splitZone. The cut bounds make every half at least the minimum size along the cut axis. The
 * setters change fields that split reads, so call them before split.
 */
package dot.mapgen3.tools;

import dalrovel.Utils;
import dalrovel.map.MapArea;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Splits a large area into a number of smaller areas via chopping up the area in two
 */
public class BinarySplitter {

    /**
     * Tiles left empty between the two halves of every cut; splitZone divides it into firstPadding
     * and secondPadding.
     */
    private int padding = 2;
    private int minimumZoneHeight;
    private int maximumZoneHeight;
    private int minimumZoneWidth = 30;
    private int maximumZoneWidth;
    /**
     * Divides the keep chance in shouldKeepLargeZone, so larger values make keeping an undivided
     * zone less likely.
     */
    private double largeZoneKeepScaleFactor;

    public BinarySplitter() {
        minimumZoneHeight = 30;
        largeZoneKeepScaleFactor = 2;
        maximumZoneHeight = 200;
        maximumZoneWidth = 200;
    }

    private boolean canDivideHoritontal(MapArea zone) {
        // A horizontal cut needs room for two minimum-height halves plus the gap: with the
        // defaults, 30 * 2 + 2 = 62 rows.
        int divideSize = minimumZoneHeight * 2 + padding;
        return zone.size.height >= divideSize;
    }
    private boolean canDivideVertical(MapArea zone) {
        int divideSize = minimumZoneWidth * 2 + padding;
        return zone.size.width >= divideSize;
    }
    public void setLargeScaleFactor(double value) {
        largeZoneKeepScaleFactor = value;
    }
    public void setPadding(int size) {
        padding = size;
    }
    public void setZoneHeightRange(int min, int max) {
        minimumZoneHeight = min;
        maximumZoneHeight = max;
    }
    public void setZoneWidthRange(int min, int max) {
        minimumZoneWidth = min;
        maximumZoneWidth = max;
    }
    /**
     * Zones at or above either maximum are never kept. Below that, the keep chance falls linearly
     * with the average of the width and height ratios. Example with the defaults: a 100x50 zone
     * gives ratios 0.5 and 0.25, an average of 0.375 and a chance of (1 - 0.375) / 2 = 0.3125.
     */
    private boolean shouldKeepLargeZone(MapArea zone) {
        if(zone.size.width >= maximumZoneWidth || zone.size.height >= maximumZoneHeight)
            return false;
        double sizeWidthRatio = (double) zone.size.width / maximumZoneWidth;
        double sizeHeightRatio = (double) zone.size.height / maximumZoneHeight;
        double sizeRatio = (sizeWidthRatio + sizeHeightRatio) / 2;
        double keepChance = (1 - sizeRatio) / largeZoneKeepScaleFactor;
        if (keepChance >= Utils.randDouble())
            return true;
        return false;
    }
    public ArrayList<MapArea> split(MapArea mapArea) {
        ArrayList<MapArea> finishedAreas = new ArrayList<>();
        ArrayList<MapArea> workingAreas = new ArrayList<>();
        workingAreas.add(mapArea);
        // It starts true and is flipped before the first pass, so the first pass prefers vertical
        // cuts; the preference alternates per pass, not per zone.
        boolean isHorizontalDivide = true;
        while(workingAreas.size() > 0) {
            isHorizontalDivide = !isHorizontalDivide;
            // The loop iterates over a copy so it can add halves to workingAreas and remove zones
            // from it; halves added in this pass are handled in the next pass.
            ArrayList<MapArea> cloned = (ArrayList) workingAreas.clone();
            for(MapArea zone : cloned) {
                boolean canDivideHorizontal = canDivideHoritontal(zone);
                boolean canDivideVertical = canDivideVertical(zone);

                if(shouldKeepLargeZone(zone)) {
                    finishedAreas.add(zone);
                    workingAreas.remove(zone);
                } else if(!canDivideHorizontal && !canDivideVertical) {
                    finishedAreas.add(zone);
                    workingAreas.remove(zone);
                } else {
                    // When only one axis is cuttable, that axis is forced whatever the alternating
                    // preference says.
                    if(canDivideHorizontal && canDivideVertical) {
                        workingAreas.addAll(splitZone(zone, isHorizontalDivide));
                    } else if(canDivideHorizontal) {
                        workingAreas.addAll(splitZone(zone, true));
                    } else {
                        workingAreas.addAll(splitZone(zone, false));
                    }
                    workingAreas.remove(zone);
                }
            }
        }
        return finishedAreas;
    }
    private Collection<MapArea> splitZone(MapArea zone, boolean isHorizontalDivide) {
        MapArea zone_first = null;
        MapArea zone_second = null;

        // The first side gets the rounded half: padding 2 gives 1 and 1, and padding 3 gives
        // round(1.5) = 2 and 1.
        int firstPadding = (int)Math.round((padding / 2d));
        int secondPadding = padding - firstPadding;

        if(isHorizontalDivide) {
            int min_y = zone.position.y + minimumZoneHeight + firstPadding;
            int max_y = zone.position.y + zone.size.height - minimumZoneHeight - secondPadding;
            // Example with the defaults: for y = 0 and height 100, the cut lies between 31 and 69.
            // A cut at 50 gives a first half with height 49 (rows 0 to 48) and a second half
            // starting at row 51 with height 49, leaving rows 49 and 50 as the gap.
            int divide = Utils.randInt(min_y, max_y);
            zone_first = new MapArea(zone.position.x, zone.position.y, zone.size.width, divide - zone.position.y - firstPadding);
            zone_second = new MapArea(zone.position.x, divide + secondPadding, zone.size.width, zone.size.height + zone.position.y - divide - secondPadding);
        } else {
            int min_x = zone.position.x + minimumZoneWidth + firstPadding;
            int max_x = zone.position.x + zone.size.width - minimumZoneWidth - secondPadding;

            int divide = Utils.randInt(min_x, max_x);
            zone_first = new MapArea(zone.position.x, zone.position.y, divide - zone.position.x - firstPadding, zone.size.height);
            zone_second = new MapArea(divide + secondPadding, zone.position.y, zone.size.width + zone.position.x - divide - secondPadding, zone.size.height);
        }

        ArrayList<MapArea> newZones = new ArrayList<>();
        newZones.add(zone_first);
        newZones.add(zone_second);
        return newZones;
    }
}
