/*
 * Places caves in the High Crown Peaks region (territory id 2), up to a count drawn by
 * Utils.randInt(2, 4). Only mountain tiles inside the region's bounding area with tall mountain
 * terrain nearby are candidates. The grid is then pruned around blocked tiles, existing locations,
 * settlements, gremlin dungeons, temples, dungeons, the starter castle, region edges and roads. A
 * StandardLocationFinder restricted to the bounding area supplies positions one at a time. Each
 * placed cave blocks space around itself, and the caves are added to context.caves.
 */
package dot.loading.loaders.worldmap.steps.regions.highcrownpeaks;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedCave;
import dot.mapgen3.MapUtil;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.tilemap.FloorStyle;

import dalrovel.Utils;

public class HighCrownPeaksCaves extends CreateOverworldStep {
    private static final long serialVersionUID = -4713386587639462158L;

    /**
     * When this is true, each placement pauses and then checks the inherited quit flag, so a
     * cancel can stop the loop between caves.
     */
    private final boolean shouldSleep;

    @Override
    public String getDescription() {
        return JavaScanner.M("placing caves");
    }

    @Override
    public String getKey() {
        return "HighCrownPeaksCaves";
    }

    public HighCrownPeaksCaves() {
        this.shouldSleep = false;
    }

    public HighCrownPeaksCaves(boolean shouldSleep) {
        this.shouldSleep = shouldSleep;
    }

    @Override
    public void execute(CreateOverworldContext context) {
        var highCrownPeaks = context.regions
                .stream()
                .filter(
                        region -> region.territoryId == 2)
                .findFirst()
                .orElse(null);

        if (highCrownPeaks == null) {
            return;
        }

        var map = context.map;

        var width = map.width;
        var height = map.height;
        // This grid is never passed to setValid. Tiles outside the bounding area keep Java's
        // default of false and so can never hold a cave.
        var isValidTile = new boolean[width][height];

        var count = 0;

        // Get the bounding area
        var r = MapUtil.getBoundingArea(
                highCrownPeaks.tiles
        );

        // Only mountain tiles next to tall mountains can hold a cave
        for (var x = r.x1(); x < r.x2(); x++) {
            for (var y = r.y1(); y < r.y2(); y++) {
                isValidTile[x][y] = false;

                if (map.floorStyle[x][y] == FloorStyle.OverworldMountain.value) {
                    var isNearby = MapUtil.terrainIsNearby(
                            FloorStyle.OverworldTallMountain,
                            map,
                            x,
                            y
                    );

                    if (isNearby) {
                        count++;

                        isValidTile[x][y] = true;
                    }
                }
            }
        }

        WorldMapUtil.blockBlockedTiles(isValidTile, map.isBlocked);
        WorldMapUtil.blockAllLocations(isValidTile, context, 0);

        // TODO - go back and block more things
        WorldMapUtil.blockNearbySpace(isValidTile, context.hamlets, 2);
        WorldMapUtil.blockNearbySpace(isValidTile, context.towns, 2);
        WorldMapUtil.blockNearbySpace(isValidTile, context.cities, 3);

        WorldMapUtil.blockNearbySpace(isValidTile, context.gremlinDungeons, 1);

        WorldMapUtil.blockNearbySpace(isValidTile, context.temples, 1);
        WorldMapUtil.blockNearbySpace(isValidTile, context.dungeons, 1);
        WorldMapUtil.blockNearbySpace(isValidTile, context.starterCastle, 2);
        WorldMapUtil.blockOutsideRegions(isValidTile, context.regionTerritory, 2);

        // TODO - handle this more realistically?
        WorldMapUtil.blockRoads(isValidTile, context.isRoad, 1);

        var locationFinder = new StandardLocationFinder(width, height, isValidTile);

        locationFinder.restrictArea(r);

        var caves = context.caves;

        var caveSize = 0;
        var caveSizeMax = Utils.randInt(2, 4);

        // The do-while tries for a first cave before it checks the count. A null position means
        // the finder has nothing left, which ends placement early with fewer caves than
        // caveSizeMax.
        do {
            var position = locationFinder.getPosition();

            if (position == null) {
                break;
            }

            if (shouldSleep) {
                // The step pauses for 4 * 30 through Utils.sleep, then stops if quit was set in
                // the meantime. Caves already added stay in context.caves.
                Utils.sleep(4 * 30);

                if (quit) {
                    break;
                }
            }

            // Marks space around the new cave, with padding 2, in the same grid the finder was
            // built from, so that later picks are spaced away from it.
            WorldMapUtil.blockNearbySpace(isValidTile, position, 2);

            var cave = new CreateOverworldPlacedCave(
                    position
            );
            caves.add(cave);

            caveSize++;
        } while (caveSize < caveSizeMax);
    }
}
