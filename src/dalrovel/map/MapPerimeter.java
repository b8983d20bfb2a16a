/*
 * Ordered border tiles of an area plus its corner tiles, and the bounding box of those corners.
 * calculateEdges must run after corners are filled, because getOuterX and getOuterY compare
 * against that box.
 */
package dalrovel.map;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MapPerimeter implements Serializable
{
	private static final long serialVersionUID = 3620926355668446124L;
	public List<MapPosition> positions = new ArrayList<MapPosition>();
	public List<MapPosition> corners = new ArrayList<MapPosition>();
	public int minX;
	public int maxX;
	public int minY;
	public int maxY;

	/**
	 * A tile on the min or max column maps to the column just outside it, and any other tile keeps
	 * its x. When minX equals maxX, the minX branch wins.
	 */
	public int getOuterX(MapPosition position)
	{
		int x = position.x;
		if (x == minX)
		{
			return minX - 1;
		} else if (x == maxX)
		{
			return maxX + 1;
		}
		return x;
	}

	public void calculateEdges()
	{
		// Sentinel start values stay in place if corners is empty.
		minX = Integer.MAX_VALUE;
		minY = Integer.MAX_VALUE;
		maxX = Integer.MIN_VALUE;
		maxY = Integer.MIN_VALUE;

		for (MapPosition position : corners)
		{
			if (position.x < minX)
			{
				minX = position.x;
			}
			if (position.x > maxX)
			{
				maxX = position.x;
			}
			if (position.y < minY)
			{
				minY = position.y;
			}
			if (position.y > maxY)
			{
				maxY = position.y;
			}
		}
	}
	public int getOuterY(MapPosition position)
	{
		int y = position.y;
		if (y == minY)
		{
			return minY - 1;
		} else if (y == maxY)
		{
			return maxY + 1;
		}
		return y;
	}
}
