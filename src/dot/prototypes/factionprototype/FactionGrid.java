/*
 * Fixed-size grid of FactionTile objects indexed [x][y], filled at construction so no cell is
 * null.
 */
package dot.prototypes.factionprototype;

import java.util.ArrayList;

public class FactionGrid
{
	public final FactionTile[][] grid;
	public final int width;
	public final int height;
	
	public FactionGrid(int width, int height)
	{
		grid = new FactionTile[width][height];
		this.width = width;
		this.height = height;
		
		for (int x = 0; x < width; x++)
		{
			for (int y = 0; y < height; y++)
			{
				grid[x][y] = new FactionTile(x, y);
			}
		}
	}
	
	/**
	 * Collects the neighbours of (x, y), skipping the centre and any coordinate off the grid. A
	 * corner yields 3 tiles, an edge 5 and an interior tile 8. The list is new on each call.
	 */
	public ArrayList<FactionTile> getSurroundingTiles(int x, int y)
	{		
		ArrayList<FactionTile> tiles = new ArrayList<FactionTile>();
		
		for (int xr = -1; xr < 2; xr ++)
		{
			int xCo = x + xr;
			
			if (xCo < 0 || xCo >= width)
			{
				continue;
			}
			
			for (int yr = -1; yr < 2; yr++)
			{
				if (xr == 0 && yr == 0)
				{
					continue;
				}
				
				int yCo = y + yr;
				
				if (yCo < 0 || yCo >= height)
				{
					continue;
				}				
				
				tiles.add(grid[xCo][yCo]);
			}
		}
		
		return tiles;
	}
}
