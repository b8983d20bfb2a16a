/*
 * Places Moreld's tower inside the Ashen Caldera region. A grid of valid tiles is narrowed by
 * blocked tiles, existing locations, spacing around settlements, dungeons, temples and the starter
 * castle, the region boundary and roads. A location finder then searches squares of growing size
 * centered on the region's tiles. On success the tower is added to context.dungeons and stored as
 * context.moreldsTower; if there is no such region or no spot is found, the context is left
 * unchanged.
 */
package dot.loading.loaders.worldmap.steps.regions.ashencaldera;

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

public class AshenCalderaMoreld extends CreateOverworldStep
{
    private static final long	serialVersionUID	= 4942392473888754588L;
    public static final String	DUNGEON_KEY			= "moreld_dungeon";

    @Override
    public String getDescription()
    {
        return JavaScanner.M( "placing regions" );
    }

    @Override
    public String getKey()
    {
        return "AshenCalderaMoreld";
    }

    @Override
    public void execute( final CreateOverworldContext context )
    {
        // Only the first region with this id is used; if none exists, the step does nothing.
        final TerritoryGrowth region = context.regions.stream().filter( x -> x.territoryId == RegionIds.AshenCaldera ).findFirst().orElse( null );
        if ( region == null ) return;

        final TileMap map = context.map;
        final int width = map.width;
        final int height = map.height;
        final boolean[][] valid_tiles = new boolean[width][height];

        // The grid starts from setValid, and each later call narrows it. The number passed with
        // each list is larger for cities (3) than for hamlets, towns and the castle (2), and
        // smallest for the rest (1).
        WorldMapUtil.setValid( valid_tiles );
        WorldMapUtil.blockBlockedTiles( valid_tiles, map.isBlocked );
        WorldMapUtil.blockAllLocations( valid_tiles, context, 0 );
        WorldMapUtil.blockNearbySpace( valid_tiles, context.hamlets, 2 );
        WorldMapUtil.blockNearbySpace( valid_tiles, context.towns, 2 );
        WorldMapUtil.blockNearbySpace( valid_tiles, context.cities, 3 );

        WorldMapUtil.blockNearbySpace( valid_tiles, context.gremlinDungeons, 1 );
        WorldMapUtil.blockNearbySpace( valid_tiles, context.temples, 1 );
        WorldMapUtil.blockNearbySpace( valid_tiles, context.dungeons, 1 );
        WorldMapUtil.blockNearbySpace( valid_tiles, context.starterCastle, 2 );
        WorldMapUtil.blockOutsideRegions( valid_tiles, context.regionTerritory, RegionIds.AshenCaldera );
        WorldMapUtil.blockRoads( valid_tiles, context.isRoad, 1 );

        final StandardLocationFinder location_finder = new StandardLocationFinder( width, height, valid_tiles );
        MapPosition location = null;

        int attempts = 0;
        int area_size = 4;
        // The center comes from the region's tile list and stays fixed; only the square around it
        // grows.
        final MapPosition center = MapUtil.getCenter( region.tiles );

        // Widen the search area around the region center until a spot is found
        while ( location == null )
        {
            // The search square grows by 2 on each pass: 4, 6, 8 and so on. The 101st pass, with
            // size 204, is the last. It returns only if that pass found no spot.
            final MapArea restrict_area = center.createArea( area_size );
            // The same finder is reused with a new restriction area on each pass.
            location_finder.restrictArea( restrict_area );
            location = location_finder.getPosition();
            area_size += 2;
            attempts++;

            if ( location == null && attempts > 100 )
            {
                Logger.information( "Failed to place Moreld's tower" );
                return;
            }
        }

        final CreateOverworldPlacedDungeon dungeon = new CreateOverworldPlacedDungeon( location, DUNGEON_KEY, "overworld_tower" );
        dungeon.factionInfluence = new CreateOverworldPlacedDungeonInfluence( "wizard", 100 );
        dungeon.name = LocalizableText.T( "Moreld's Tower" );

        context.dungeons.add( dungeon );
        // The same object is kept in both the dungeon list and moreldsTower.
        context.moreldsTower = dungeon;
    }
}
