/*
 * Runs one placement search over the context's tile map. It builds a fresh width×height validity
 * grid, optionally restricts the finder to an area, lets optional block rules edit the grid, and
 * returns the finder's position, which may be null. copy yields an independent attempt whose
 * members are duplicated, so variants can be derived without changing this one.
 */
package dot.loading.loaders.worldmap;

import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.tilemap.TileMap;

import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class WorldMapLocationFindAttempt
{  
    public MapArea area;
    
    public WorldMapBlockRules blockRules;
    
    
    
    public MapPosition findLocation(CreateOverworldContext context)
    {
        TileMap map = context.map;
        int width = map.width;
        int height = map.height;
        
        // New boolean arrays start all false, and the same array object is given to the finder and
        // afterwards to the block rules.
        boolean[][] validTiles = new boolean[width][height];
        StandardLocationFinder locationFinder = new StandardLocationFinder(width, height, validTiles);
        
        if (area != null)
        {
            locationFinder.restrictArea(area);
        }
        
        if (blockRules != null)
        {
            blockRules.applyRules(validTiles, context);
        }
        
        return locationFinder.getPosition();
    }
    
    
    public WorldMapLocationFindAttempt copy()
    {
        WorldMapLocationFindAttempt copy = new WorldMapLocationFindAttempt();
        
        // Null members stay null in the copy, and non-null ones are duplicated through their own
        // copy methods.
        if (blockRules != null)
        {
            copy.blockRules = this.blockRules.copy();
        }
        
        if (area != null)
        {
            copy.area = this.area.copy();
        }
        
        return copy;
    }
}
