/*
 * Places stonewardens hamlets inside the High Crown Peaks region once the capital exists.
 * selectHamletPositions draws a target count and tries _selectHamletPositions with padding 6, then
 * 5, then 4. It accepts the first result that has at least three positions, and otherwise returns
 * the last one. Each try builds a fresh grid padded around the capital, towns, farms, dungeons and
 * caves, and draws positions from a StandardLocationFinder limited to the region's bounding area.
 * Each position becomes a hamlet placement with the stonewardens dungeon and alignment, added to
 * context.hamlets.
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

public class HighCrownPeaksHamlets extends CreateOverworldStep {
    private static final long serialVersionUID = -7878222462883602436L;

    @Override
    public String getDescription() {
        return JavaScanner.M("placing regions");
    }

    @Override
    public String getKey() {
        return "HighCrownPeaksHamlets";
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

        // Hamlet spacing is measured partly from the capital, so without it the step prints an
        // error and adds no hamlets.
        if (capital == null) {
            System.out.println("Error, failed to place capital!");
            return;
        }

        // Place hamlets
        var hamletPlacements = selectHamletPositions(context, highCrownPeaks);

        for (var position : hamletPlacements) {
            var placedHamlet = new CreateOverworldPlacement(
                position,
                "hamlet_stonewardens_dungeon",
                "overworld_stonewardens"
            );
            context.hamlets.add(placedHamlet);
        }
    }

    private ArrayList<MapPosition>
    selectHamletPositions(
            CreateOverworldContext context,
            TerritoryGrowth region
    ) {
        // The target is drawn once, so every retry aims for the same count.
        var hamletsToAdd = Utils.randInt(3, 5);

        var towns = _selectHamletPositions(
                context,
                region,
                hamletsToAdd,
                6
        );

        // Acceptance uses a fixed minimum of 3, not hamletsToAdd. With a target of 5, three
        // positions found at padding 6 are returned without a retry.
        if (towns.size() >= 3) {
            return towns;
        }

        towns = _selectHamletPositions(
                context,
                region,
                hamletsToAdd,
                5
        );

        if (towns.size() >= 3) {
            return towns;
        }

        towns = _selectHamletPositions(
                context,
                region,
                hamletsToAdd,
                4
        );

        if (towns.size() >= 3) {
            return towns;
        }

        return towns;
    }

    /**
     * hamletPadding sets the distance from towns and the spacing between hamlets picked here. The
     * capital padding is 14 minus hamletPadding, so paddings of 6, 5 and 4 give capital paddings
     * of 8, 9 and 10.
     */
    private ArrayList<MapPosition>
    _selectHamletPositions(
            CreateOverworldContext context,
            TerritoryGrowth region,
            int hamletsToAdd,
            int hamletPadding
    ) {
        // TODO maybe make this just edit the main valid location set
        var map = context.map;

        var width = map.width;
        var height = map.height;
        var validTiles = new boolean[width][height];

        WorldMapUtil.setValid(validTiles);
        WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);

        // TODO - Don't know if this is the correct use of blockInvalid
        WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, 0, .95);

        WorldMapUtil.blockAllLocations(validTiles, context, 0);
        WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, 2);

        WorldMapUtil.blockNearbySpace(validTiles, context.highCrownPeaksCapital, 14 - hamletPadding);
        WorldMapUtil.blockNearbySpace(validTiles, context.towns, hamletPadding);

        WorldMapUtil.blockNearbySpace(validTiles, context.farms, 3);
        WorldMapUtil.blockNearbySpace(validTiles, context.dungeons, 4);
        WorldMapUtil.blockNearbySpace(validTiles, context.caves, 2);

        MapArea boundingArea = MapUtil.getBoundingArea(region.tiles);

        var locationFinder = new StandardLocationFinder(width, height, validTiles);
        locationFinder.restrictArea(boundingArea);

        var positions = new ArrayList<MapPosition>();

        // The loop stops at the target or on a null position, so the result can hold fewer than
        // hamletsToAdd positions.
        while (positions.size() < hamletsToAdd) {
            var position = locationFinder.getPosition();

            if (position == null) {
                break;
            }

            // Blocks around the chosen hamlet in the finder's grid, so later picks in this call
            // stay hamletPadding away from it.
            WorldMapUtil.blockNearbySpace(validTiles, position, hamletPadding);

            positions.add(position);
        }

        return positions;
    }
}
