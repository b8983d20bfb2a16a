/*
 * Crops the overworld to the rectangle holding all non-water tiles plus a 10-tile margin on each
 * side, and copies floor style, blocked flag and height into new arrays of the new size. The
 * context then gets the new map and height map. The tile flag, faction territory, region territory
 * and road layers are replaced with fresh arrays of zeros or false, so anything stored in them
 * earlier is discarded. Each of the four bound helpers scans inward from one edge for the first
 * row or column that holds a non-water tile.
 */
package dot.loading.loaders.worldmap.steps;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

public class ResizeWorld extends CreateOverworldStep
{
    private static final long	serialVersionUID	= -1694139532785342452L;

    @Override
    public String getDescription()
    {
        return JavaScanner.M( "scaling world" );
    }

    @Override
    public String getKey()
    {
        return "resize_world";
    }

    @Override
    public void execute( final CreateOverworldContext context )
    {
        final TileMap map = context.map;

        // The north and west bounds give the last all-water index before land, so adding 1 gives
        // the first land index; the south and east bounds give the first all-water index past
        // land, which is an exclusive end. For example, land in rows 12 to 87 gives top 12, bottom
        // 88 and new_height 88 - 12 + 20 = 96, which copies source rows 2 to 97.
        final int top = this.getNorthBound( map ) + 1;
        final int bottom = this.getSouthBound( map );
        final int left = this.getWestBound( map ) + 1;
        final int right = this.getEastBound( map );
        final int margin = 10;

        final int new_width = right - left + ( margin * 2 );
        final int new_height = bottom - top + ( margin * 2 );
        final TileMap new_map = new TileMap( new_width, new_height );
        final float[][] new_height_map = new float[new_width][new_height];

        final int min_x = left - margin;
        final int min_y = top - margin;
        for ( int i = min_x; i < min_x + new_width; i++ )
        {
            // Source indices outside the old map are skipped, so that part of the margin keeps
            // the new TileMap's initial values and a height of 0.
            if ( i < 0 || i >= map.width ) continue;
            for ( int n = min_y; n < min_y + new_height; n++ )
            {
                if ( n < 0 || n >= map.height ) continue;
                // Shifts source coordinates so that source (min_x, min_y) lands at (0, 0) in the
                // new arrays.
                final int x = i - min_x;
                final int y = n - min_y;
                new_map.floorStyle[x][y] = map.floorStyle[i][n];
                new_map.isBlocked[x][y] = map.isBlocked[i][n];
                new_height_map[x][y] = context.heightMap[i][n];
            }
        }

        context.map = new_map;
        context.heightMap = new_height_map;
        context.tileFlag = new byte[new_width][new_height];
        context.factionTerritory = new byte[new_width][new_height];
        context.regionTerritory = new byte[new_width][new_height];
        context.isRoad = new boolean[new_width][new_height];
    }

    /**
     * Returns -1 if column 0 holds land; otherwise returns the index of the column just before the
     * first column with land.
     */
    private int getWestBound( final TileMap map )
    {
        int x = -1;
        for ( int i = 0; i < map.width; i++ )
        {
            for ( int j = 0; j < map.height; j++ )
            {
                if ( map.floorStyle[i][j] != FloorStyle.OverworldWater.value )
                {
                    return x;
                }
            }
            x = i;
        }
        return x;
    }

    /**
     * Returns map.width if the last column holds land; otherwise returns the index of the column
     * just after the last column with land.
     */
    private int getEastBound( final TileMap map )
    {
        int x = map.width;
        for ( int i = map.width - 1; i >= 0; i-- )
        {
            for ( int j = 0; j < map.height; j++ )
            {
                if ( map.floorStyle[i][j] != FloorStyle.OverworldWater.value )
                {
                    return x;
                }
            }
            x = i;
        }
        return x;
    }

    private int getSouthBound( final TileMap map )
    {
        int y = map.height;
        for ( int n = map.height - 1; n >= 0; n-- )
        {
            for ( int i = 0; i < map.width; i++ )
            {
                if ( map.floorStyle[i][n] != FloorStyle.OverworldWater.value )
                {
                    return y;
                }
            }
            y = n;
        }
        return y;
    }

    private int getNorthBound( final TileMap map )
    {
        int y = -1;
        for ( int n = 0; n < map.height; n++ )
        {
            for ( int i = 0; i < map.width; i++ )
            {
                if ( map.floorStyle[i][n] != FloorStyle.OverworldWater.value )
                {
                    return y;
                }
            }
            y = n;
        }
        return y;
    }
}
