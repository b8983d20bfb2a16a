/*
 * Calls MapUtil.removePockets on the tile map with the map's center as the start point, a size
 * threshold of 100 and the overworld water style, and moves the start point and retries while the
 * call reports failure. After a success, every overworld water tile is marked blocked and given a
 * negative height. If every try fails, the step logs a warning and leaves blocked flags and
 * heights as they were.
 */
package dot.loading.loaders.worldmap.steps;

import dot.Logger;
import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.mapgen3.MapUtil;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

public class RemoveUnreachableLand extends CreateOverworldStep
{
    private static final long	serialVersionUID	= 187138868117466480L;

    @Override
    public String getDescription()
    {
        return JavaScanner.M( "removing unreachable islands" );
    }

    @Override
    public String getKey()
    {
        return "remove_unreachable_land";
    }

    @Override
    public void execute( final CreateOverworldContext context )
    {
        final TileMap map = context.map;
        final MapPosition center_point = map.getArea().getCenter();

        final int size_threshold = 100;

        boolean success = MapUtil.removePockets( map, center_point.x, center_point.y, size_threshold, FloorStyle.OverworldWater );
        int attempts = 0;
        // At most ten calls are made in total, the first plus nine retries, because the counter
        // reaching 10 returns before an eleventh call.
        while ( !success )
        {
            attempts++;
            if ( attempts >= 10 )
            {
                Logger.warning( "Failed to remove unreachable land" );
                return;
            }

            // Shift the flood start point and try again
            center_point.x += 10;
            center_point.y += Utils.randInt( -15, 15 );
            success = MapUtil.removePockets( map, center_point.x, center_point.y, size_threshold, FloorStyle.OverworldWater );
        }

        for ( int i = 0; i < map.width; i++ )
        {
            for ( int j = 0; j < map.height; j++ )
            {
                if ( map.floorStyle[i][j] == FloorStyle.OverworldWater.value )
                {
                    map.isBlocked[i][j] = true;
                    // Lowers the height in steps of 0.5 until it is below zero, so 1.2 becomes
                    // 0.7, then 0.2, then -0.3; a height that is already negative is left alone.
                    while ( context.heightMap[i][j] >= 0f )
                    {
                        context.heightMap[i][j] -= 0.5f;
                    }
                }
            }
        }
    }
}
