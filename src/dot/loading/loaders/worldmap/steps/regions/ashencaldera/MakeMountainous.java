/*
 * Sets every tile of the first Ashen Caldera region to mountain floor, and leaves tiles that are
 * already mountain or tall mountain untouched so tall mountains are not lowered to plain mountain.
 * Only floor style changes; blocked flags and heights stay as they are. If there is no such
 * region, the step does nothing.
 */
package dot.loading.loaders.worldmap.steps.regions.ashencaldera;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.loading.loaders.worldmap.steps.regions.RegionIds;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.map.MapPosition;

public class MakeMountainous extends CreateOverworldStep
{
    private static final long	serialVersionUID	= 6427223314591329837L;

    @Override
    public void execute( final CreateOverworldContext context )
    {
        final TerritoryGrowth region = context.regions.stream().filter( x -> x.territoryId == RegionIds.AshenCaldera ).findFirst().orElse( null );
        if ( region == null ) return;

        final TileMap map = context.map;
        for ( final MapPosition tile : region.tiles )
        {
            final int x = tile.x;
            final int y = tile.y;

            // Without this check, tall mountain tiles would be overwritten with the plain mountain
            // value.
            if ( map.floorStyle[x][y] == FloorStyle.OverworldMountain.value ||
                    map.floorStyle[x][y] == FloorStyle.OverworldTallMountain.value ) continue;

            map.floorStyle[x][y] = FloorStyle.OverworldMountain.value;
        }
    }

    @Override
    public String getDescription()
    {
        return JavaScanner.M( "making mountains" );
    }

    @Override
    public String getKey()
    {
        return "MakeMountainous";
    }
}
