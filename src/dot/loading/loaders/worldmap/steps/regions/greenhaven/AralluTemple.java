/*
 * Places the Arallu temple inside the Greenhaven outer region. A grid of valid tiles is narrowed
 * by blocked tiles, the height bounds 0.0 and 0.95 given to blockInvalidTiles, existing locations,
 * spacing around other features and the region boundary. One search is then made within the
 * region's bounding rectangle. A found spot becomes a temple dungeon with empty-faction influence
 * 75, added to both context.temples and context.dungeons; otherwise the step logs and returns.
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

public class AralluTemple extends CreateOverworldStep
{
    private static final long	serialVersionUID	= 8207829466309655297L;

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
        // Spacing is 6 around cities, towns, farms, hamlets, dungeons and temples, but only 1
        // around caves, which is wider than CaeluthenSanctum's 3.
        WorldMapUtil.blockNearbySpace( valid_tiles, context.cities, 6 );
        WorldMapUtil.blockNearbySpace( valid_tiles, context.towns, 6 );
        WorldMapUtil.blockNearbySpace( valid_tiles, context.farms, 6 );
        WorldMapUtil.blockNearbySpace( valid_tiles, context.hamlets, 6 );
        WorldMapUtil.blockNearbySpace( valid_tiles, context.dungeons, 6 );
        WorldMapUtil.blockNearbySpace( valid_tiles, context.temples, 6 );
        WorldMapUtil.blockNearbySpace( valid_tiles, context.caves, 1 );
        WorldMapUtil.blockOutsideRegions( valid_tiles, context.regionTerritory, RegionIds.GreenhavenOuter );

        final StandardLocationFinder location_finder = new StandardLocationFinder( width, height, valid_tiles );

        // The bounding rectangle can include tiles outside the region; the region check on the
        // grid above is what excludes those.
        final MapArea restrict_size = MapUtil.getBoundingArea( greenHavenOuter.tiles );
        location_finder.restrictArea( restrict_size );

        // Unlike the Moreld tower search, there is a single attempt with no widening, so a fully
        // blocked grid means no temple.
        final MapPosition location = location_finder.getPosition();

        if ( location == null )
        {
            Logger.information( "Failed to find a location for Arallu temple" );
            return;
        }

        final CreateOverworldPlacedDungeon temple = new CreateOverworldPlacedDungeon( location, "temple_dungeon_arallu", "overworld_temple_big_02" );
        temple.factionInfluence = new CreateOverworldPlacedDungeonInfluence( "empty", 75 );
        temple.name = LocalizableText.T( "Arallu Temple" );

        // Because it is in both lists, later steps that keep space around temples or dungeons keep
        // clear of it; CaeluthenSanctum, which runs after it in GreenHaven, is one of them.
        context.temples.add( temple );
        context.dungeons.add( temple );
    }
}
