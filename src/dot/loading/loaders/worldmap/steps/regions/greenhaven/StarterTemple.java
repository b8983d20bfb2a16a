/*
 * Picks a tile for the starter temple near the starter town, but only on maps that have a region
 * with territory id 1. It filters a candidate grid by height band, existing locations, region
 * edges and padding around each placement list, including context.starterCastle. It then searches
 * a square around context.starterTown that widens by one tile per attempt. The result becomes
 * context.starterTemple and is appended to context.temples. Because it reads the castle placement
 * that StarterCastle writes, it uses state produced by that step.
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

public class StarterTemple extends CreateOverworldStep {
    private static final long serialVersionUID = 8184551473237606684L;

    @Override
    public String getDescription() {
        return JavaScanner.M("placing regions");
    }

    @Override
    public String getKey() {
        return "StarterTemple";
    }

    @Override
    public void execute(CreateOverworldContext context) {
        // Only the presence of a territory-1 region matters here. When there is none, the step
        // returns before it touches the context.
        var newHaven = context.regions
            .stream()
            .filter(
                    x -> x.territoryId == 1
            ).findFirst()
            .orElse(null);

        if (newHaven == null) {
            return;
        }

        var map = context.map;

        var width = map.width;
        var height = map.height;
        var validTiles = new boolean[width][height];

        WorldMapUtil.setValid(validTiles);
        WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);

        // TODO Make sure tiles adjust to different sizes
        WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, .05, .9);

        // Unlike StarterCastle, this step also runs blockAllLocations, and it uses the narrower
        // .05 to .9 height band.
        WorldMapUtil.blockAllLocations(validTiles, context, 0);

        // Can't be too close to anything
        // TODO - set sizes dynamically based on the number of tiles of avaliability
        WorldMapUtil.blockNearbySpace(validTiles, context.cities, 5);
        WorldMapUtil.blockNearbySpace(validTiles, context.towns, 2);
        WorldMapUtil.blockNearbySpace(validTiles, context.farms, 2);
        WorldMapUtil.blockNearbySpace(validTiles, context.hamlets, 3);
        WorldMapUtil.blockNearbySpace(validTiles, context.dungeons, 3);
        // This reads the single castle placement set by StarterCastle and asks for a padding of 3
        // around it.
        WorldMapUtil.blockNearbySpace(validTiles, context.starterCastle, 3);
        WorldMapUtil.blockNearbySpace(validTiles, context.caves, 2);
        WorldMapUtil.blockNearbySpace(validTiles, context.temples, 1);

        WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, 1);

        var locationFinder = new StandardLocationFinder(width, height, validTiles);

        // Near a town
        var townPlacement = context.starterTown;

        MapPosition position = null;

        // The side grows by one per attempt: 4, 5, 6 and so on, reaching 104 on the 101st attempt,
        // which is the last before the step gives up.
        var size = 4;

        int tries = 0;

        while (position == null) {
            var area = townPlacement.position.createArea(size, size);

            locationFinder.restrictArea(area);

            size += 1;
            position = locationFinder.getPosition();

            // Fail check
            tries = tries - -1;

            if (position == null && tries > 100) {
                Logger.information("Failed to place starter temple");
                return;
            }
        }

        context.starterTemple = new CreateOverworldPlacement(
                position,
                "temple_dungeon_ineo"
        );
        // Because the temple is added to temples, later steps that pad around context.temples also
        // keep away from it.
        context.temples.add(context.starterTemple);
    }
}
