/*
 * Places Caeluthen Sanctum inside the Greenhaven outer region, using the same filter-and-search as
 * AralluTemple but with tighter spacing. A found spot becomes a dungeon keyed by DUNGEON_KEY with
 * feature FEATURE_KEY and stormbringers influence 10. A missing region or no valid tile ends the
 * step with nothing added.
 */
package dot.loading.loaders.worldmap.steps.regions.greenhaven;

import dot.Logger;
import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeon;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeonInfluence;
import dot.loading.loaders.worldmap.steps.regions.RegionIds;
import dot.mapgen3.MapUtil;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.tilemap.TileMap;

import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class CaeluthenSanctum extends CreateOverworldStep
{
    private static final long	serialVersionUID	= 8207829466309655297L;
    /**
     * Both keys are public constants, so other code can refer to this dungeon and its feature
     * without repeating the strings.
     */
    public static final String	DUNGEON_KEY			= "sanctum_dungeon_caeluthen";
    public static final String	FEATURE_KEY			= "overworld_sanctum_capital";

    @Override
    public String getDescription()
    {
        return JavaScanner.M( "placing regions" );
    }

    @Override
    public String getKey()
    {
        return "place_greenhaven";
    }

    @Override
    public void execute( final CreateOverworldContext context )
    {
        final TerritoryGrowth greenHavenOuter = context.regions.stream().filter( x -> x.territoryId == RegionIds.GreenhavenOuter ).findFirst().orElse( null );
        if ( greenHavenOuter == null ) return;

        final TileMap map = context.map;
        final int width = map.width;
        final int height = map.height;
        final boolean[][] valid_tiles = new boolean[width][height];

        WorldMapUtil.setValid( valid_tiles );
        WorldMapUtil.blockBlockedTiles( valid_tiles, map.isBlocked );
        WorldMapUtil.blockInvalidTiles( valid_tiles, context.heightMap, 0.0, 0.95 );
        WorldMapUtil.blockAllLocations( valid_tiles, context, 0 );
        // Spacing is 3 around cities, towns, hamlets, dungeons and temples, 2 around farms and 1
        // around caves.
        WorldMapUtil.blockNearbySpace( valid_tiles, context.cities, 3 );
        WorldMapUtil.blockNearbySpace( valid_tiles, context.towns, 3 );
        WorldMapUtil.blockNearbySpace( valid_tiles, context.farms, 2 );
        WorldMapUtil.blockNearbySpace( valid_tiles, context.hamlets, 3 );
        WorldMapUtil.blockNearbySpace( valid_tiles, context.dungeons, 3 );
        WorldMapUtil.blockNearbySpace( valid_tiles, context.temples, 3 );
        WorldMapUtil.blockNearbySpace( valid_tiles, context.caves, 1 );
        // Restricting the grid to the region's territory id keeps the result inside the region,
        // even though the search rectangle below is the region's bounding box.
        WorldMapUtil.blockOutsideRegions( valid_tiles, context.regionTerritory, RegionIds.GreenhavenOuter );

        final StandardLocationFinder location_finder = new StandardLocationFinder( width, height, valid_tiles );
        final MapArea restrict_size = MapUtil.getBoundingArea( greenHavenOuter.tiles );
        location_finder.restrictArea( restrict_size );

        // Only one search is made; a null result is logged and the step returns.
        final MapPosition location = location_finder.getPosition();

        if ( location == null )
        {
            Logger.information( "Failed to find a location for Caeluthen Sanctum" );
            return;
        }

        final CreateOverworldPlacedDungeon sanctum = new CreateOverworldPlacedDungeon( location, DUNGEON_KEY, FEATURE_KEY );
        sanctum.factionInfluence = new CreateOverworldPlacedDungeonInfluence( "stormbringers", 10 );
        sanctum.name = LocalizableText.T( "Caeluthen Sanctum" );

        // The sanctum is added only to context.dungeons and not to context.temples, so later
        // spacing around temples does not see it, while spacing around dungeons does.
        context.dungeons.add( sanctum );
    }
}
