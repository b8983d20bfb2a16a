/*
 * Writes reservations into the same [x][y] byte grid the position finder reads, once a spot has
 * been chosen. reserveSpace on a placed item hands patterns and single items to separate writers.
 * A single item marks its footprint Reserved and its buffer Buffer, then may turn free neighbours
 * into buffer tiles. A pattern fills its whole rectangle and buffer with Buffer, then reserves
 * each member feature. The MapArea overloads only mark tiles that still hold None.
 */
package dot.mapgen4;

import dot.mapgen3.PlacedItem;
import dot.mapgen3.PlacementBuffer;
import dot.mapgen3.patterns.PlaceableFeaturePattern;
import dot.mapgen3.ReserveTileType;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class FeatureSpaceReserver {
	
	public static void reserveSpace(byte[][] tileReservation, PlacedItem placedItem, PlacementBuffer buffer, int bufferAdjacency)
	{
		if (placedItem.item instanceof PlaceableFeaturePattern) {
			// Pattern detection is by runtime type; every other item goes through the single-item
			// writer.
			reserveFeaturePatternSpace(tileReservation, placedItem, buffer, 0, 0, bufferAdjacency);			
		}
		else {
			reserveFeatureSpace(tileReservation, placedItem, buffer, 0, 0, bufferAdjacency);
		}
	}
	
	public static void reserveSpace(byte[][] tileReservation, PlacedItem placedItem, PlacementBuffer buffer) {
		reserveSpace(tileReservation, placedItem, buffer, 0);
	}
	
	/**
	 * Indexes without range checks, so the pattern rectangle and its buffer must lie inside the
	 * grid. Every tile there is overwritten, Reserved ones included.
	 */
	private static void reserveFeaturePatternSpace(byte[][] reservedTiles, PlacedItem feature, 
			PlacementBuffer buffer, int xOffset, int yOffset, int bufferAdjacency)
	{
		int positionX = xOffset + feature.position.x;
		int positionY = yOffset + feature.position.y;
		PlaceableFeaturePattern pattern= (PlaceableFeaturePattern) feature.item;

		int width = pattern.width;
		int height = pattern.height;
		
		for (int x = -buffer.west; x < width + buffer.east; x++)
		{
			int xPos = positionX + x;
			for (int y = -buffer.north; y < height + buffer.south; y++)
			{
				int yPos = positionY + y;
				reservedTiles[xPos][yPos] = ReserveTileType.Buffer;
			}
		}
		
        // Member positions are relative to the pattern origin, so positionX and positionY become
        // their offset. Members get no buffer of their own; only the bufferAdjacency rule is
        // passed on.
        for (PlacedItem placedFeature : pattern.features)
		{
			reserveFeatureSpace(reservedTiles, placedFeature, PlacementBuffer.None, positionX, positionY, bufferAdjacency);
		}
    }
	
	public static void reserveSpace(byte[][] reservedTiles, MapArea area)
	{
		// x1 and y1 are inclusive and x2 and y2 exclusive. Tiles outside the grid are skipped, and
		// tiles holding anything other than None keep their value.
		for (int x = area.x1(); x < area.x2(); x++)
		{
			if (x >= reservedTiles.length || x < 0) {
				continue;
			}
			for (int y = area.y1(); y < area.y2(); y++)
			{
				if (y >= reservedTiles[0].length || y < 0) {
					continue;
				}
				if (reservedTiles[x][y] == ReserveTileType.None) {
					reservedTiles[x][y] = ReserveTileType.Buffer;
				}
			}
		}
	}
	
	/**
	 * Same walk as the overload above, but it writes the given type instead of Buffer.
	 */
	public static void reserveSpace(byte[][] reservedTiles, MapArea area, byte type)
	{
		for (int x = area.x1(); x < area.x2(); x++)
		{
			if (x >= reservedTiles.length || x < 0) {
				continue;
			}
			for (int y = area.y1(); y < area.y2(); y++)
			{
				if (y >= reservedTiles[0].length || y < 0) {
					continue;
				}
				if (reservedTiles[x][y] == ReserveTileType.None) {
					reservedTiles[x][y] = type;
				}
			}
		}
	}
	
	private static void reserveFeatureSpace(byte[][] reservedTiles, PlacedItem feature, PlacementBuffer buffer, 
			int xOffset, int yOffset, int bufferAdjacency)
	{
		int positionX = xOffset + feature.position.x;
		int positionY = yOffset + feature.position.y;
		
		int tilesWidth = reservedTiles.length;
		int tilesHeight = reservedTiles[0].length;
		int width = feature.item.width;
		int height = feature.item.height;
		
		// Unlike tryPlace, out-of-range tiles are skipped rather than failing, so an item at the
		// grid edge still reserves its in-range part.
		for (int x = -buffer.west; x < width + buffer.east; x++)
		{
			int xPos = positionX + x;
			if (xPos < 0 || xPos >= tilesWidth) {
				continue;
			}
			for (int y = -buffer.north; y < height + buffer.south; y++)
			{
				int yPos = positionY + y;
				if (yPos < 0 || yPos >= tilesHeight) {
					continue;
				}
				if (x >= 0 && x < width && y >= 0 && y < height)
				{
					reservedTiles[xPos][yPos] = ReserveTileType.Reserved;
				}
				else
				{
					// A buffer never replaces a Reserved tile left by a neighbouring item.
					if (reservedTiles[xPos][yPos] != ReserveTileType.Reserved) {
						reservedTiles[xPos][yPos] = ReserveTileType.Buffer;
					}
				}
			}
		}
		
		if (bufferAdjacency <= 0) {
			return;
		}
		int adjacentBufferCount = 0;
		ArrayList<MapPosition> adjacentFreePositions = new ArrayList<MapPosition>();
		// Walks the same ring tryPlace counts. Tiles holding 1 count toward bufferAdjacency, tiles
		// holding 0 become candidates, and any other value is neither. The method returns as soon
		// as the count is met.
		for (int x = -1; x <= width; x++) {
			for (int y = -1; y <= height; y++) {
				if (x < 0 || x >= width || y < 0 || y >= height)
				{
					int xPos = positionX + x;
					int yPos = positionY + y;
					if (xPos >= 0 && xPos < tilesWidth && yPos >= 0 && yPos < tilesHeight)
					{
						switch(reservedTiles[xPos][yPos]) 
						{
						case 0:
							adjacentFreePositions.add(new MapPosition(xPos, yPos));
							break;
						case 1:
							adjacentBufferCount++;
							break;
						}
						if (adjacentBufferCount >= bufferAdjacency) 
						{
							return;
						}
					}
				}					
			}
		}
		// Turn random free neighbours into buffer tiles until the required adjacency is met
		int requiredAdjacentCount = bufferAdjacency - adjacentBufferCount;
		// For example, bufferAdjacency 3 with 1 buffered neighbour and 5 free ones picks 2 of the
		// 5 at random.
		ArrayList<MapPosition> positions = Utils.randomItemsAndTakeOut(adjacentFreePositions, requiredAdjacentCount);		
		for (MapPosition position: positions)
		{
			reservedTiles[position.x][position.y] = ReserveTileType.Buffer;
		}
	}
	
}
