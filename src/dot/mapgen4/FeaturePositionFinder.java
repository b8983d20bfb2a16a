/*
 * Finds a top-left position for a placeable in a tile reservation grid indexed [x][y], honouring
 * its buffer and an optional count of open neighbours. tryPlaceCenter turns the valid area into a
 * range of offsets and picks a start. It scans row by row to the end, then wraps, calling tryPlace
 * at each absolute position. If no spot fits, it lowers the required adjacency by one and rescans.
 * tryPlace only reads the grid.
 */
package dot.mapgen4;

import dot.mapgen3.Placeable;
import dot.mapgen3.PlacementBuffer;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class FeaturePositionFinder {

	public static MapPosition tryPlaceCenter(
			byte[][] tileReservation, Placeable placeable, PlacementBuffer buffer,
			MapArea validArea,
			boolean exactCenter,
			int preferredAdjacency)
	{
		// Offsets are relative to validArea.position. For example, area height 10, placeable
		// height 2 and south buffer 1 give maxY 8, and north buffer 1 gives minY 1.
		int maxY = validArea.size.height - placeable.height - buffer.south + 1;
		int minY = buffer.north;
		if (maxY < minY) {
			return null;
		}
		int maxX = validArea.size.width - placeable.width - buffer.east + 1;
		int minX = buffer.west;
		if (maxX < minX) {
			return null;
		}		
		// Relax the adjacency requirement step by step until a spot is found
		for (int testAdjacency = preferredAdjacency; testAdjacency >= 0; testAdjacency--)
		{
			int startY, startX;
			// With the numbers above the exact start row is 1 + floor(7 / 2) = 4. A random start
			// is drawn again for each adjacency level.
			if (exactCenter)
			{
				startY = minY + (int) Math.floor((maxY - minY) / 2d);
				startX = minX + (int) Math.floor((maxX - minX) / 2d);
			}
			else
			{
				startY = Utils.randInt(minY, maxY);
				startX = Utils.randInt(minX, maxX);
			}

			for (int y = startY; y < maxY; y++)
			{
				int realStartX = minX;
				if (y == startY) {
					realStartX = startX;
				}
				int yCo = validArea.position.y + y;
				for (int x = realStartX; x < maxX; x++)
				{
					int xCo = validArea.position.x + x;
					boolean isSuccess = tryPlace(tileReservation, placeable, xCo, yCo, buffer, testAdjacency);
					if (isSuccess) {
						return new MapPosition(xCo, yCo);
					}
				}
			}
			// The second pass wraps around to row minY and scans up to the start row. This covers the
			// offsets skipped before startX and above startY.
			for (int y = minY; y <= startY; y++)
			{
				int yCo = validArea.position.y + y;
				// The start row is scanned in full here, so its tiles from startX onward are
				// checked twice.
				for (int x = minX; x < maxX; x++)
				{
					int xCo = validArea.position.x + x;
					boolean isSuccess = tryPlace(tileReservation, placeable, xCo, yCo, buffer, testAdjacency);
					if (isSuccess) {
						return new MapPosition(xCo, yCo);
					}
				}
			}
		}
		return null;
	}
	
	public static boolean tryPlace(
			byte[][] reservedTiles, Placeable feature, 
			int positionX, int positionY, PlacementBuffer buffer,
			int accessibleAdjacency)
	{
		int tilesWidth = reservedTiles.length;
		int tilesHeight = reservedTiles[0].length;
		int width = feature.width;
		int height = feature.height;
		
		// Any footprint or buffer tile outside the grid fails the spot. Footprint tiles must hold
		// 0 or less, and buffer tiles 1 or less, so buffers may overlap.
		for (int x = -buffer.west; x < width + buffer.east; x++)
		{
			int xPos = positionX + x;
			if (xPos < 0 || xPos >= tilesWidth) {
				return false;
			}
			for (int y = -buffer.north; y < height + buffer.south; y++)
			{
				int yPos = positionY + y;
				if (yPos < 0 || yPos >= tilesHeight) {
					return false;
				}
				if (x >= 0 && x < width && y >= 0 && y < height)
				{
					if (reservedTiles[xPos][yPos] > 0) {
						return false;
					}
				}
				else
				{
					if (reservedTiles[xPos][yPos] > 1) {
						return false;
					}
				}
			}
		}
		if (accessibleAdjacency <= 0) 
		{
			return true;
		}
		else
		{
			// Counts tiles in the ring one step outside the footprint, corners included, that hold
			// 1 or less. A 1x1 feature has 8 such tiles, and requiring 3 succeeds at the third.
			// Sides with a buffer of 1 or more already passed this test above.
			int accessibleAdjacentCount = 0;
			for (int x = -1; x <= width; x++) {
				for (int y = -1; y <= height; y++) {
					if (x < 0 || x >= width || y < 0 || y >= height)
					{
						int xPos = positionX + x;
						int yPos = positionY + y;
						if (xPos >= 0 && xPos < tilesWidth && yPos >= 0 && yPos < tilesHeight)
						{
							if (reservedTiles[xPos][yPos] <= 1) 
							{
								accessibleAdjacentCount ++;
								if (accessibleAdjacentCount >= accessibleAdjacency) 
								{
									return true;
								}
							}
						}
					}					
				}
			}
			return false;
		}
	}
	
	public static boolean tryPlace(
			byte[][] reservedTiles, Placeable feature, int positionX, int positionY, PlacementBuffer buffer)
	{
		return tryPlace(reservedTiles, feature, positionX, positionY, buffer, 0);
	}
	
}
