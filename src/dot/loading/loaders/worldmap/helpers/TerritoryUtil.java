/*
 * Moves the outer ring of one territory to another. Each tile of faction1 with any edge neighbour
 * outside faction1 changes owner, both in the tile lists and in the grid.
 */
package dot.loading.loaders.worldmap.helpers;

import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class TerritoryUtil
{
    public static void borderShift(TerritoryGrowth faction1, TerritoryGrowth faction2, byte[][] regionTerritory)
    {
        byte factionId1 = faction1.territoryId;
        byte factionId2 = faction2.territoryId;
        
        ArrayList<MapPosition> switchTiles = new ArrayList<>();
        // Neighbours are read without bounds checks, so faction1 must not touch the grid edge.
        // Tiles are gathered first and moved afterwards, so a tile switched mid-scan cannot make
        // its inner neighbour count as border too.
        for (MapPosition tile : faction1.tiles)
        {
            int xPos = tile.x;
            int yPos = tile.y;
            
            if (regionTerritory[xPos - 1][yPos] != factionId1) switchTiles.add(tile);
            else if (regionTerritory[xPos + 1][yPos] != factionId1) switchTiles.add(tile);
            else if (regionTerritory[xPos][yPos - 1] != factionId1) switchTiles.add(tile);
            else if (regionTerritory[xPos][yPos + 1] != factionId1) switchTiles.add(tile);
        }
        
        for (MapPosition switchTile : switchTiles)
        {
            faction1.tiles.remove(switchTile);
            faction2.tiles.add(switchTile);
            regionTerritory[switchTile.x][switchTile.y] = factionId2;
        }
    }
}
