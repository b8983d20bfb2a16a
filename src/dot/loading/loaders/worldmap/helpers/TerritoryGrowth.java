/*
 * Holds the mutable state of one growing territory: its owned tiles, the frontier tiles still
 * worth checking, its size cap and its id. startPosition must be set before
 * TerritoryGrower.execute seeds the region.
 */
package dot.loading.loaders.worldmap.helpers;

import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class TerritoryGrowth
{
    public ArrayList<MapPosition> tiles = new ArrayList<>();
    public ArrayList<MapPosition> checkTiles = new ArrayList<>();
    public int maxSize;
    public byte territoryId;
    public MapPosition startPosition;
    
    public TerritoryGrowth(){}
    
    public TerritoryGrowth(byte territoryId,
            int maxSize)
    {
        this.territoryId = territoryId;
        this.maxSize = maxSize;
    }
}
