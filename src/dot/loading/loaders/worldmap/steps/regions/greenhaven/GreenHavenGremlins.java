/*
 * Places the gremlin faction's fortresses inside territory 7. It first picks a list of sites,
 * trying again with less spacing when too few are found. It then takes one random site for the
 * boss fortress and up to three more for large fortresses, and turns every site left over into a
 * small burrow. Each placement is appended to context.dungeons. Each search builds its own
 * validity grid from the placements already in the context, so only sites present when the step
 * runs are avoided.
 */
package dot.loading.loaders.worldmap.steps.regions.greenhaven;

import dot.data.dungeons.NameGenerator;
import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeon;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeonInfluence;
import dot.mapgen3.MapUtil;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class GreenHavenGremlins extends CreateOverworldStep {
    private static final long serialVersionUID = -8099100362659005018L;

    /**
     * Bounds of the random site count; MIN also serves as the size a search must reach before
     * selectGremlinPositions stops retrying.
     */
    private final int MAX_GREMLIN_DUNGEONS = 6;
    private final int MIN_GREMLIN_DUNGEONS = 6;
    /**
     * How many sites are taken for large fortresses once the boss site has been removed.
     */
    private final int LARGE_GREMLIN_DUNGEONS = 3;

    @Override
    public String getDescription() {
        return JavaScanner.M("placing regions");
    }

    @Override
    public String getKey() {return "GreenHavenGremlins"; }

    @Override
    public void execute(CreateOverworldContext context) {
        // Without a region of territory id 7 the step adds nothing.
        TerritoryGrowth greenHavenOuter = context.regions.stream().filter(x -> x.territoryId == 7).findFirst().orElse(null);
        if(greenHavenOuter == null) { return; }

        // Select positions
        ArrayList<MapPosition> gremlinPositions = selectGremlinPositions(context, greenHavenOuter);

        // Create gremlin boss fortress, large gremlin fortresses
        MapPosition kingsFortressPosition = Utils.randomItemAndTakeOut(gremlinPositions);
        CreateOverworldPlacedDungeon placedGremlin = new CreateOverworldPlacedDungeon(kingsFortressPosition, "gremlin_fortress_king", "overworld_gremlinfortress_boss");
        // Boss and large fortresses carry gremlin influence 100, while burrows carry 50.
        placedGremlin.factionInfluence =  new CreateOverworldPlacedDungeonInfluence("gremlin", 100);
        placedGremlin.name = LocalizableText.T("Grimjaw's Stronghold");
        context.dungeons.add(placedGremlin);

        // With six sites found, one went to the boss and three go here, leaving two for burrows.
        ArrayList<MapPosition> largeCastles = Utils.randomItemsAndTakeOut(gremlinPositions, LARGE_GREMLIN_DUNGEONS);
        for (var position : largeCastles) {
            CreateOverworldPlacedDungeon placedGremlin2 = new CreateOverworldPlacedDungeon(position, "gremlin_fortress_2", "overworld_gremlinfortress_large");
            placedGremlin2.factionInfluence =  new CreateOverworldPlacedDungeonInfluence("gremlin", 100);
            placedGremlin2.name = NameGenerator.fortressNameText();
            context.dungeons.add(placedGremlin2);
        }

        // Create gremlin fortresses
        for (var position : gremlinPositions) {
            CreateOverworldPlacedDungeon placedGremlin1 = new CreateOverworldPlacedDungeon(position, "gremlin_fortress_1", "overworld_gremlinfortress_small");
            placedGremlin1.factionInfluence =  new CreateOverworldPlacedDungeonInfluence("gremlin", 50);
            placedGremlin1.name = NameGenerator.burrowNameText();
            context.dungeons.add(placedGremlin1);
        }
    }

    /**
     * Tries padding 2, then 1, then 0, and returns the first list holding at least
     * MIN_GREMLIN_DUNGEONS sites. If none reaches that size, the padding-0 list is returned as it
     * is, possibly short.
     */
    private ArrayList<MapPosition> selectGremlinPositions(CreateOverworldContext context, TerritoryGrowth region) {
        // Attempt with decreasing padding until enough positions are found
        int gremlinsToAdd = Utils.randInt(MIN_GREMLIN_DUNGEONS, MAX_GREMLIN_DUNGEONS);
        ArrayList<MapPosition> positions = _selectGremlinPositions(context, region, gremlinsToAdd, 2);
        if(positions.size() >= MIN_GREMLIN_DUNGEONS) { return positions; }

        positions = _selectGremlinPositions(context, region, gremlinsToAdd, 1);
        if(positions.size() >= MIN_GREMLIN_DUNGEONS) { return positions; }

        positions = _selectGremlinPositions(context, region, gremlinsToAdd, 0);
        if(positions.size() >= MIN_GREMLIN_DUNGEONS) { return positions; }

        return positions;
    }

    /**
     * Builds a fresh grid, marks every tile valid, then blocks tiles by map, height band 0 to
     * 0.95, existing locations and territory other than 7.
     */
    private ArrayList<MapPosition> _selectGremlinPositions(final CreateOverworldContext context, final TerritoryGrowth region, int gremlinsToAdd, int gremlinPadding) {
        TileMap map = context.map;
        int width = map.width;
        int height = map.height;
        boolean[][] validTiles = new boolean[width][height];
        WorldMapUtil.setValid(validTiles);
        WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);
        WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, 0,0.95);
        WorldMapUtil.blockAllLocations(validTiles, context, 0);
        WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, 7);
        WorldMapUtil.blockNearbySpace(validTiles, context.greenHavenCapital, 4);
        // Padding widens the clearance around towns, hamlets, farms, dungeons, temples and the
        // starter castle. With padding 2, towns get 4 and dungeons get 5. The clearances for the
        // capital, caves, bandit castles and roads do not depend on padding.
        WorldMapUtil.blockNearbySpace(validTiles, context.towns, 2+gremlinPadding);
        WorldMapUtil.blockNearbySpace(validTiles, context.hamlets, 2+gremlinPadding);
        WorldMapUtil.blockNearbySpace(validTiles, context.farms, 2+gremlinPadding);
        WorldMapUtil.blockNearbySpace(validTiles, context.dungeons, 3+gremlinPadding);
        WorldMapUtil.blockNearbySpace(validTiles, context.temples, 3+gremlinPadding);
        WorldMapUtil.blockNearbySpace(validTiles, context.starterCastle,1+gremlinPadding);
        WorldMapUtil.blockNearbySpace(validTiles, context.caves,1);
        WorldMapUtil.blockNearbySpace(validTiles, context.banditCastles,3);
        WorldMapUtil.blockRoads(validTiles,context.isRoad,2);

        // The finder is limited to the bounding box of the region's tiles, and blockOutsideRegions
        // removes the parts of that box lying outside territory 7.
        MapArea boundingArea = MapUtil.getBoundingArea(region.tiles);
        StandardLocationFinder locationFinder = new StandardLocationFinder(width, height, validTiles);
        locationFinder.restrictArea(boundingArea);

        ArrayList<MapPosition> positions = new ArrayList<>();

        while (positions.size() < gremlinsToAdd) {
            MapPosition position = locationFinder.getPosition();
            // If no valid tile is left, the search returns the sites found so far.
            if (position == null) { return positions; }

            // Blocks radius 4 plus padding around each chosen site in validTiles before the next
            // getPosition call.
            WorldMapUtil.blockNearbySpace(validTiles,position, 4+gremlinPadding);

            positions.add(position);
        }

        return positions;
    }
}
