/*
 * Picks a tile for the starter castle near the starter town and records it in the shared context.
 * execute builds a grid of candidate tiles and passes it through a series of WorldMapUtil filters.
 * It then asks a StandardLocationFinder for a position inside a square around context.starterTown,
 * and the square grows on each attempt. On success the placement becomes context.starterCastle and
 * is also added to context.gremlinDungeons. After 101 failed attempts the step logs and leaves
 * both untouched.
 */
package dot.loading.loaders.worldmap.steps.regions.greenhaven;

import dot.Logger;
import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;

import dalrovel.map.MapPosition;

public class StarterCastle extends CreateOverworldStep {
    private static final long serialVersionUID = 3368996228984924867L;

    @Override
    public String getDescription() {
        return JavaScanner.M("placing regions");
    }

    @Override
    public String getKey() {
        return "StarterCastle";
    }

    @Override
    public void execute(CreateOverworldContext context) {
        var map = context.map;

        var width = map.width;
        var height = map.height;
        // Java sets every cell of this grid to false at first. Every WorldMapUtil call below
        // receives this same array, so their effects build up in call order.
        var validTiles = new boolean[width][height];

        WorldMapUtil.setValid(validTiles);
        WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);

        // TODO Make sure tiles adjust to different sizes
        WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, .01, .95);

        // Can't be too close to anything
        // TODO - set sizes dynamically based on the number of tiles of avaliability
        WorldMapUtil.blockNearbySpace(validTiles, context.cities, 4);
        WorldMapUtil.blockNearbySpace(validTiles, context.towns, 3);
        WorldMapUtil.blockNearbySpace(validTiles, context.farms, 2);
        WorldMapUtil.blockNearbySpace(validTiles, context.hamlets, 3);
        WorldMapUtil.blockNearbySpace(validTiles, context.dungeons, 3);
        WorldMapUtil.blockNearbySpace(validTiles, context.temples, 3);
        WorldMapUtil.blockNearbySpace(validTiles, context.caves, 2);

        WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, 7);

        var locationFinder = new StandardLocationFinder(width, height, validTiles);

        // Near a town
        var townPlacement = context.starterTown;
        // The null value doubles as the loop condition: the loop repeats until the finder returns
        // a position.
        MapPosition position = null;

        var size = 8;
        int tries = 0;

        while (position == null) {
            // The square is built from size before size grows, so the attempts use sides of 8, 10,
            // 12 and so on, and the 101st attempt uses 208.
            var area = townPlacement.position.createArea(size, size);

            locationFinder.restrictArea(area);

            size = size + 2;
            position = locationFinder.getPosition();

            // Fail check
            tries = tries - -1;

            // tries is 1 after the first attempt, so the step gives up only once tries reaches
            // 101, that is after 101 misses.
            if (position == null && tries > 100) {
                Logger.information("Failed to place starter castle");
                return;
            }
        }

        context.starterCastle = new CreateOverworldPlacement(
            position,
            "gremlin_fortress_1"
        );
        // The castle is also listed among gremlin dungeons, so later steps that pad around that
        // list keep clear of it; HighCrownPeaksCaves does this with padding 1.
        context.gremlinDungeons.add(context.starterCastle);
    }
}
