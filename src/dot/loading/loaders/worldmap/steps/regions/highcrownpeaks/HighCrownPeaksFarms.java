/*
 * Places a random number of farms, aligned to overworld_stonewardens, inside the High Crown Peaks
 * region once the capital exists. selectFarmPositions draws a target count and calls
 * _selectFarmPositions with padding 6, then 5, then 3. It keeps the first result that reaches the
 * target, and otherwise returns the last one. Each call builds a fresh candidate grid padded
 * around the capital, towns, hamlets, dungeons and caves. It draws positions from a
 * StandardLocationFinder limited to the region's bounding area and blocks around each pick. Every
 * chosen position becomes a CreateOverworldPlacement in context.farms.
 */
package dot.loading.loaders.worldmap.steps.regions.highcrownpeaks;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;
import dot.mapgen3.MapUtil;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class HighCrownPeaksFarms extends CreateOverworldStep {
    private static final long serialVersionUID = 4765075022524358442L;

    @Override
    public String getDescription() {
        return JavaScanner.M("placing regions");
    }

    @Override
    public String getKey() {
        return "HighCrownPeaksFarms";
    }

    @Override
    public void execute(CreateOverworldContext context) {
        var highCrownPeaks = context.regions.stream().filter(
                x -> x.territoryId == 2
        ).findFirst().orElse(null);

        if (highCrownPeaks == null) {
            return;
        }

        var capital = context.highCrownPeaksCapital;

        // Farm placement pads around the capital, so when HighCrownPeaksCityCapital did not set
        // it, the step prints an error and places no farms.
        if (capital == null) {
            System.out.println("Error, failed to place capital!");
            return;
        }

        // Place farms
        var farmPlacements = selectFarmPositions(context, highCrownPeaks);

        for (var position : farmPlacements) {
            var placement = new CreateOverworldPlacement(
                    position
            );
            // The alignment is assigned after construction. Unlike cities and hamlets, no dungeon
            // name string is passed for farms.
            placement.alignment = "overworld_stonewardens";
            context.farms.add(placement);
        }
    }

    private ArrayList<MapPosition> selectFarmPositions(
            CreateOverworldContext context,
            TerritoryGrowth region
    ) {
        // The target is drawn once before the retries, so every attempt aims for the same count.
        var farmsToAdd = Utils.randInt(3, 6);

        var positions = _selectFarmPositions(
                context,
                region,
                farmsToAdd,
                6
        );

        // Example: with a target of 5, padding 6 yields 4 positions, so the call repeats with
        // padding 5. If padding 3 still yields fewer than 5, those positions are returned anyway.
        if (positions.size() >= farmsToAdd) {
            return positions;
        }

        positions = _selectFarmPositions(
                context,
                region,
                farmsToAdd,
                5
        );

        if (positions.size() >= farmsToAdd) {
            return positions;
        }

        positions = _selectFarmPositions(
                context,
                region,
                farmsToAdd,
                3
        );

        if (positions.size() >= farmsToAdd) {
            return positions;
        }

        return positions;
    }

    /**
     * farmPadding sets both the distance kept from towns and the spacing between farms picked in
     * this call. The capital's padding stays 8 whatever farmPadding is.
     */
    private ArrayList<MapPosition> _selectFarmPositions(
            CreateOverworldContext context,
            TerritoryGrowth region,
            int farmsToAdd,
            int farmPadding
    ) {
        // TODO make this just edit the main valid location set
        var map = context.map;

        var width = map.width;
        var height = map.height;
        var validTiles = new boolean[width][height];

        WorldMapUtil.setValid(validTiles);
        WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);

        WorldMapUtil.blockAllLocations(validTiles, context, 0);
        WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, 0, .95);
        WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, 2);

        WorldMapUtil.blockNearbySpace(validTiles, context.highCrownPeaksCapital, 8);

        WorldMapUtil.blockNearbySpace(validTiles, context.towns, farmPadding);
        WorldMapUtil.blockNearbySpace(validTiles, context.hamlets, 3);
        WorldMapUtil.blockNearbySpace(validTiles, context.dungeons, 3);
        WorldMapUtil.blockNearbySpace(validTiles, context.caves, 2);

        // TODO -- replace this with the contents of _selectHamletPositions
        MapArea boundingArea = MapUtil.getBoundingArea(region.tiles);

        var locationFinder = new StandardLocationFinder(width, height, validTiles);
        locationFinder.restrictArea(boundingArea);

        var positions = new ArrayList<MapPosition>();

        // The loop stops at the target or when the finder returns null, so the list can be shorter
        // than farmsToAdd, or even empty.
        while (positions.size() < farmsToAdd) {
            var position = locationFinder.getPosition();

            if (position == null) {
                break;
            }

            // Marks the new farm's surroundings in the grid the finder was built from, so the next
            // pick keeps farmPadding away from it.
            WorldMapUtil.blockNearbySpace(validTiles, position, farmPadding);

            positions.add(position);
        }
        return positions;
    }
}
