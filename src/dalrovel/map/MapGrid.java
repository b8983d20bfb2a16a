/*
 * Boolean wall grid indexed isWall[x][y], where a new grid starts as all walls and areas are
 * carved to clear or reset to wall. set and containsValue clip each rectangle to the grid first,
 * so area arguments may hang off any edge. tunnelClear walks from a point, testing strips across
 * its path with validArea, then clears the strip it ends on and returns it.
 */
package dalrovel.map;

public class MapGrid 
{
	private final boolean WALL = true;
	private final boolean CLEAR = false;
	public boolean[][] isWall;
	public int width;
	public int height;
	
	/**
	 * The constructor fills every cell with walls and each cell is then overwritten, so the copy
	 * matches the source.
	 */
	public MapGrid copy()
	{
		MapGrid grid = new MapGrid(width, height);
		for (int x = 0; x < width; ++x)
		{
			for (int y = 0; y < height; ++y)
			{
				grid.isWall[x][y] = isWall[x][y];
			}
		}
		return grid;
	}
	public MapGrid(int width,int height)
	{
		this.width = width;
		this.height = height;
		isWall = new boolean[width][height];
		reset();
	}

	public void reset()
	{
		setWall(0,0,width,height);
	}
	
	public boolean areaContainsWall(MapArea area)
	{
		return containsValue(area.position.x,area.position.y,area.size.width,area.size.height,WALL);
	}
	public boolean areaIsWalls(MapArea area)
	{
		// True when no clear tile lies in the clipped range, so an area wholly outside the grid
		// also counts as all walls.
		return !containsValue(area.position.x,area.position.y,area.size.width,area.size.height,CLEAR);
	}
	public boolean areaIsWalls(int x,int y,int width,int height)
	{
		return !containsValue(x,y,width,height,CLEAR);
	}
	public void setWall(MapArea area)
	{
		set(area.position.x,area.position.y,area.size.width,area.size.height,WALL);
	}
	public void setWall(int x,int y,int width,int height)
	{
		set(x,y,width,height,WALL);
	}
	public void setClear(MapArea area)
	{
		set(area.position.x,area.position.y,area.size.width,area.size.height,CLEAR);
	}
	public void setClear(int x,int y,int width,int height)
	{
		set(x,y,width,height,CLEAR);
	}
	public boolean validArea(MapArea area)
	{
		if (areaIsOutsideBounds(area)) return false;
		if (!areaIsWalls(area)) 
		{
		}
		return true;
	}
	public boolean areaIsOutsideBounds(MapArea area)
	{
		return areaIsOutsideBounds(area.position.x,area.position.y,area.size.width,area.size.height);
	}
	public boolean areaIsOutsideBounds(int start_x,int start_y,int width,int height)
	{
		if (start_x < 0) return true;
		if (start_y < 0) return true;
		// An area ending exactly at the grid edge fits: x 6 with width 4 on a width-10 grid
		// passes.
		if (start_x + width > this.width) return true;
		if (start_y + height > this.height) return true;
		return false;
	}
	private boolean containsValue(int start_x,int start_y,int width,int height,boolean value)
	{
		// A negative start is cut off and the width shrinks with it: start -2, width 5 becomes
		// start 0, width 3. A clipped width of zero or less skips the loop.
		if (start_x < 0)
		{
			width += start_x;
			start_x = 0;
		}
		if (start_y < 0)
		{
			height += start_y;
			start_y = 0;
		}
		
		int max_width = this.width-start_x;
		if (width > max_width) width = max_width;
		
		int max_height = this.height-start_y;
		if (height > max_height) height = max_height;
		
		for (int x=start_x;x<start_x+width;++x)
		{
			for (int y=start_y;y<start_y+height;++y)
			{
				if (isWall[x][y] == value) return true;
			}
		}
		return false;
	}
	private void set(int start_x,int start_y,int width,int height,boolean value)
	{
		if (start_x < 0)
		{
			width += start_x;
			start_x = 0;
		}
		if (start_y < 0)
		{
			height += start_y;
			start_y = 0;
		}
		int max_width = this.width-start_x;
		if (width > max_width) width = max_width;
		
		int max_height = this.height-start_y;
		if (height > max_height) height = max_height;
		
		for (int x=start_x;x<start_x+width;++x)
		{
			for (int y=start_y;y<start_y+height;++y)
			{
				isWall[x][y] = value;
			}
		}
	}
	
	/**
	 * Moves one step along direction each pass, testing the strip from pos to pos2, which is pos
	 * moved width toward the right of direction. wallCounter counts rejected strips; after more
	 * than width of them, or on the first accepted strip after any rejection, the area from the
	 * start position to the last pos2 is cleared and returned.
	 */
	public MapArea tunnelClear(MapPosition position,Direction direction,int width)
	{
		MapPosition pos = position.copy();
		Direction right = direction.right();
		int wallCounter = 0;
		while (true)
		{
			MapPosition pos2 = pos.copy();
			pos2.move(right,width);
			MapArea area = new MapArea(pos,pos2);
			if (!validArea(area))
			{
				++wallCounter;
				if (wallCounter > width)
				{
					MapArea finalArea = new MapArea(position,pos2);
					setClear(finalArea);
					return finalArea; 
				}
			} else if (wallCounter > 0)
			{
				// back inside valid bounds after passing an invalid stretch
				MapArea finalArea = new MapArea(position,pos2);
				setClear(finalArea);
				return finalArea; 
			}
			pos.move(direction);
		}
	}
	
	public MapArea createBounds()
	{
		return new MapArea(0,0,width,height);
	}
}
