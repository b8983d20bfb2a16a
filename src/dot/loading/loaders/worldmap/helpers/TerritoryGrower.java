/*
 * Grows several territories at once on a shared id grid. Each region is seeded at its start tile,
 * then regions take turns adding one free edge-adjacent tile, chosen by a weighted random draw,
 * until each region is full or boxed in. TerritoryGrowth holds each region's owned tiles and its
 * frontier. The caller's validTiles and gridIds arrays are written in place and shared by all
 * regions, so a tile taken by one region is no longer offered to the others.
 */
package dot.loading.loaders.worldmap.helpers;

import dot.mapgen3.MapUtil;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class TerritoryGrower
{
    /**
     * When true, each growth round pauses briefly through Utils.sleep, so growth can be watched
     * step by step.
     */
    public boolean shouldSleep;
    
    public void execute(ArrayList<TerritoryGrowth> regions, boolean[][] validTiles, byte[][] gridIds)
    {
        // Growth runs on a shuffled copy, so the caller's list order is kept and no region always
        // grows first. Finished regions are removed only from the copy.
        ArrayList<TerritoryGrowth> clone = new ArrayList<>(regions);
        Utils.shuffle(clone);
        
        for (TerritoryGrowth region : clone)
        {
            MapPosition startPosition = region.startPosition;
            region.tiles.add(startPosition);
            region.checkTiles.add(startPosition);
            // All seeds are written before any growth, so no region can grow onto another region's
            // start tile.
            gridIds[startPosition.x][startPosition.y] = region.territoryId;
        }
        
        do
        {
            if (shouldSleep) Utils.sleep(1);
            
            // The loop runs from the end, so a removal does not shift regions still to be visited.
            // After a removal the round ends, and the next round starts again from the end.
            for (int i = clone.size() - 1; i >= 0; i--)
            {
                TerritoryGrowth region = clone.get(i);
                boolean didGrow = growRegion(region, validTiles, gridIds);
                if (!didGrow)
                {
                    clone.remove(region);
                    break;
                }
            }
        } while (!clone.isEmpty());
    }
    
    /**
     * Tries to add one tile. Returns false when no free tile touches the frontier, or when the
     * added tile brings the region to maxSize; either way execute then drops the region.
     */
    public boolean growRegion(TerritoryGrowth region, boolean[][] validTiles, byte[][] gridIds)
    {
        ArrayList<MapPosition> checkTiles = region.checkTiles;
        ArrayList<MapPosition> growthOptions = new ArrayList<>();
        
        for (int i = checkTiles.size() - 1; i >= 0; i--)
        {
            MapPosition tile = checkTiles.get(i);
            ArrayList<MapPosition> nearby = getValidNearbyTiles(
                    tile, validTiles, gridIds);
            // Frontier tiles with no free neighbour are dropped for good, since claimed tiles
            // never become free again here.
            if (nearby.isEmpty()) checkTiles.remove(tile);
            else growthOptions.addAll(nearby);
        }
        
        if (growthOptions.isEmpty()) return false;
        
        MapPosition centerTile = MapUtil.getCenter(region.tiles);
    
        double jaggedness = 0.40;
        double distanceWeightFactor = 1.0;
        double neighborsWeightFactor = 0.5;
        // Weights shift as the region fills. For maxSize 100, up to 30 tiles use jaggedness 0.40
        // and neighbour factor 0.5, 31 to 80 tiles use 0.05 and 2.0, and from 81 on 0.00 and 3.0,
        // so late growth favours filling gaps over reaching outward.
        if (region.tiles.size() > region.maxSize * 0.3)
        {
            jaggedness = 0.05;
            neighborsWeightFactor = 2.0;
        }
        if (region.tiles.size() > region.maxSize * 0.8)
        {
            jaggedness = 0.00;
            neighborsWeightFactor = 3.0;
        }
        
        final double finalJaggedness = jaggedness;
        final double finalNeighborsWeightFactor = neighborsWeightFactor;
        final double finalDistanceWeightFactor = distanceWeightFactor;
        
        // A free tile that borders several frontier tiles is listed once per such tile, so it
        // takes part in the draw more than once.
        List<AbstractMap.SimpleEntry<MapPosition, Double>> weightedRandomList = growthOptions
                .stream()
                .map(x -> {
                    double distance = x.distanceTo(centerTile);
                    
                    double jaggednessMultiply = Utils
                            .randDouble(1.0 - finalJaggedness,
                            1.0 + finalJaggedness);
                    
                    // This weight rises from 0 at distance 1 toward 1 as distance grows. At
                    // distance 11 it is 1 - 0.94^10, about 0.46, and it is then scaled by a random
                    // factor within plus or minus the jaggedness.
                    double stepWeight = (1 - Math.pow(0.94, distance - 1));
                    double distanceWeight = stepWeight
                            * finalDistanceWeightFactor
                            * jaggednessMultiply;
                    
                    int neighborCount = getSameRegionNeighborCount(x, region.territoryId, gridIds);
                    // Counts the eight surrounding tiles already in this region. With 3 neighbours
                    // and factor 0.5 the weight is 3/9 * 0.5, about 0.17. More than 5 neighbours
                    // override the weight to 10, so nearly enclosed holes are almost always
                    // filled.
                    double neighborsWeight = ((double) neighborCount / 9) * finalNeighborsWeightFactor;
                    if (neighborCount > 5) neighborsWeight = 10;
                    return new AbstractMap.SimpleEntry<>(x, distanceWeight + neighborsWeight);
                })
                .collect(Collectors.toList());
        
        int selectedIndex = Utils.weightedRandom(weightedRandomList);
        MapPosition selectedGrowthTile = weightedRandomList.get(selectedIndex).getKey();
        
        region.tiles.add(selectedGrowthTile);
        region.checkTiles.add(selectedGrowthTile);
        gridIds[selectedGrowthTile.x][selectedGrowthTile.y] = region.territoryId;
        // Clearing validTiles as well keeps the tile from ever being offered again, even to this
        // region.
        validTiles[selectedGrowthTile.x][selectedGrowthTile.y] = false;
        
        if (region.tiles.size() >= region.maxSize) return false;
        return true;
    }
    
    /**
     * Bounds-checked count over all eight neighbours. Reading gridIds[0].length requires a
     * non-empty grid.
     */
    private int getSameRegionNeighborCount(MapPosition tile,
            byte territoryId, byte[][] gridIds)
    {
        int count = 0;
        int[][] directions = {{0,1},{1,0},{0,-1},{-1,0},
                {-1,-1},{-1,1},{1,-1},{1,1}};
        for(int[] direction : directions)
        {
            int x = tile.x + direction[0];
            int y = tile.y + direction[1];
            if(x < 0 || x >= gridIds.length
                    || y < 0 || y >= gridIds[0].length
                    || gridIds[x][y] != territoryId) continue;
            ++count;
        }
        
        return count;
    }
    
    /**
     * Returns the four edge neighbours that are valid and still unclaimed (id 0). No bounds check
     * is done, so every tile a region can reach must lie at least one tile inside the arrays.
     */
    private ArrayList<MapPosition> getValidNearbyTiles(MapPosition tile,
            boolean[][] validTiles, byte[][] faction)
    {
        ArrayList<MapPosition> valid = new ArrayList<>();
        valid.add(tile.shift(0, 1));
        valid.add(tile.shift(0, -1));
        valid.add(tile.shift(1, 0));
        valid.add(tile.shift(-1, 0));
        for (int i = valid.size() - 1; i >= 0; i--)
        {
            MapPosition check = valid.get(i);
            if (!validTiles[check.x][check.y]) valid.remove(check);
            else if (faction[check.x][check.y] != 0) valid.remove(check);
        }
        return valid;
    }
}
