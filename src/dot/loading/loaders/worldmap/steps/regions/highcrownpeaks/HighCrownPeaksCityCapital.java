/*
 * Places the High Crown Peaks capital, a stonewardens city, near the centre of the territory-2
 * region. selectCapitalPosition calls _selectCapitalPosition up to five times and stops at the
 * first non-null position. Each call uses a looser height band and a larger search square than the
 * one before. Each call rebuilds its own candidate grid and wraps it in a MapPositionValidator for
 * a StandardLocationFinder. The placement goes into context.cities and
 * context.highCrownPeaksCapital, which the farm and hamlet steps require.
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
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;

import dalrovel.map.MapPosition;

public class HighCrownPeaksCityCapital extends CreateOverworldStep {
    private static final long serialVersionUID = -4780785476788798435L;

    @Override
    public String getDescription() {
        return JavaScanner.M("placing regions");
    }

    @Override
    public String getKey() {
        return "HighCrownPeaksCityCapital";
    }

    @Override
    public void execute(CreateOverworldContext context) {
        var highCrownPeaks = context.regions
                .stream()
                .filter(
                    x -> x.territoryId == 2
                ).findFirst()
                .orElse(null);

        if (highCrownPeaks == null) {
            return;
        }

        var capitalPosition = selectCapitalPosition(
                context,
                highCrownPeaks
        );
        // With no position, neither cities nor highCrownPeaksCapital is set, so
        // HighCrownPeaksFarms and HighCrownPeaksHamlets later return early.
        if (capitalPosition == null) {
            return;
        }
        var placedCity = new CreateOverworldPlacement(
                capitalPosition,
                "city_stonewardens_dungeon",
                "overworld_stonewardens"
        );
        context.cities.add(placedCity);
        context.highCrownPeaksCapital = placedCity;
    }

    /**
     * Tries (minHeight, maxHeight, expand) in this order: (0.05, 0.85, 4), (0.01, 0.85, 8), (0.0,
     * 0.95, 12), (0.0, 1.0, 16), (0.0, 1.0, 32). For example, if nothing within the 4-sized square
     * passes the 0.05 to 0.85 band, the next call retries with 0.01 to 0.85 and size 8. The method
     * returns null when all five calls fail.
     */
    private MapPosition selectCapitalPosition(CreateOverworldContext context, TerritoryGrowth region) {
        var position = _selectCapitalPosition(
            context,
            region,
            0.05,
            0.85,
            4
        );

        if (position != null) {
            return position;
        }

        position = _selectCapitalPosition(
                context,
                region,
                0.01,
                0.85,
                8
        );

        if (position != null) {
            return position;
        }

        position = _selectCapitalPosition(
                context,
                region,
                0.0,
                0.95,
                12
        );

        if (position != null) {
            return position;
        }

        position = _selectCapitalPosition(
                context,
                region,
                0.0,
                1.0,
                16
        );

        if (position != null) {
            return position;
        }

        position = _selectCapitalPosition(
                context,
                region,
                0.0,
                1.0,
                32
        );

        if (position != null) {
            return position;
        }

        return position;
    }

    /**
     * Builds a fresh grid on each call, so earlier attempts leave no marks. This grid is filtered
     * only by blocked tiles, the height band and region edges, not by existing locations.
     */
    private MapPosition _selectCapitalPosition(
        CreateOverworldContext context,
        TerritoryGrowth region,
        double minHeight,
        double maxHeight,
        int expand
    ) {
        // TODO make this just edit the main valid location set
        var map = context.map;

        var width = map.width;
        var height = map.height;
        var validTiles = new boolean[width][height];

        WorldMapUtil.setValid(validTiles);
        WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);
        WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, minHeight, maxHeight);

        WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, 2);

        // The anonymous validator reads the captured array, which is never reassigned, so the
        // finder checks exactly the grid built above.
        var validator = new MapPositionValidator() {
            @Override
            public boolean isValid(int x, int y) {
                return validTiles[x][y];
            }
        };

        var locationFinder = new StandardLocationFinder(width, height, validator);

        // The search square is centred on the region's centre as computed by MapUtil.getCenter and
        // is sized by expand in both dimensions.
        var centerMass = MapUtil.getCenter(region.tiles);

        locationFinder.restrictArea(centerMass.createArea(
                expand,
                expand
        ));

        var position = locationFinder.getPosition();

        return position;
    }
}
