/*
 * Static helpers for the temple room decorators: random room dimensions clamped to at least one,
 * and pit and wall shapes placed relative to a room's top-left corner. placePillarWithMoat sets a
 * wall block, then calls placeMoat to ring it with pits one tile out.
 */
package modules.factions.durankirefugees.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;

import dalrovel.Utils;
import dalrovel.map.MapArea;

public class TempleDurankiUtilities
{
	/**
	 * Clamps both bounds to at least 1 and swaps them if they are reversed before the draw, so (0,
	 * -3) becomes (1, 1) and (6, 2) becomes (2, 6).
	 */
	public static int randomDimension(int minRange, int maxRange)
	{
		minRange = Math.max(1, minRange);
		maxRange = Math.max(1, maxRange);
		
		if(minRange > maxRange)
		{
			int temp = maxRange;
			maxRange = minRange;
			minRange = temp;
		}
		
		return Utils.randInt(minRange, maxRange);
	}
	
	/**
	 * An even draw is nudged up by one, or down when that would pass maxRange. Example: range 3..4
	 * drawing 4 gives 3, and drawing 3 keeps 3.
	 */
	public static int randomOddDimension(int minRange, int maxRange)
	{
		int rand = TempleDurankiUtilities.randomDimension(minRange, maxRange);
		
		if(rand % 2 == 0)
		{
			if(rand + 1 <= maxRange)
			{
				rand = rand + 1;
			}
			else
			{
				rand = rand - 1;
			}
		}
		
		return rand;
	}
	
	/**
	 * Places a 1x1 pit at each paired absolute coordinate. Entries beyond the shorter array's
	 * length are ignored.
	 */
	public static void placeArrayOfPits(MapGenContext map, int[] px, int[] py)
	{
		for(int i = 0; i < Math.min(px.length, py.length); i++)
		{
			MapUtil.placePit(map, new MapArea(px[i], py[i], 1, 1), TemplePitFloorStyle.value);
		}
	}
	
	/**
	 * x and y are room-relative. Only the one-tile outline is drawn: the top and bottom rows, then
	 * the left and right columns between them. The early returns for height 1 or 2 and width 1
	 * stop strips overlapping or getting zero height. Example: a 4x4 moat gives two 4-tile rows
	 * and two 2-tile columns, 12 pits.
	 */
	public static void placeMoat(MapGenContext map, MapRoom room, int x, int y, int width, int height)
	{
		if(width < 1 || height < 1)
		{
			return;
		}
		
		x += room.mapArea().x1();
		y += room.mapArea().y1();
		
		MapUtil.placePit(map, new MapArea(x, y, width, 1), TemplePitFloorStyle.value);
		
		if(height == 1)
		{
			return;
		}
		
		MapUtil.placePit(map, new MapArea(x, y + height - 1, width, 1), TemplePitFloorStyle.value);
		
		if(height == 2)
		{
			return;
		}
		
		MapUtil.placePit(map, new MapArea(x, y + 1, 1, height - 2), TemplePitFloorStyle.value);
		
		if(width == 1)
		{
			return;
		}
		
		MapUtil.placePit(map, new MapArea(x + width - 1, y + 1, 1, height - 2), TemplePitFloorStyle.value);
	}
	
	/**
	 * The moat starts one tile up and left of the pillar and is two tiles larger each way, so a
	 * 2x2 pillar gets a 4x4 ring.
	 */
	public static void placePillarWithMoat(MapGenContext map, MapRoom room, int pillarTopLeftX, int pillarTopLeftY, int pillarWidth, int pillarHeight)
	{
		// Place the pillar
		map.setWall(room.mapArea().x1() + pillarTopLeftX, room.mapArea().y1() + pillarTopLeftY, pillarWidth, pillarHeight);
		
		int moatOffset = 1;
		
		// Surround it with a moat
		TempleDurankiUtilities.placeMoat(map, room, pillarTopLeftX - moatOffset, pillarTopLeftY - moatOffset, pillarWidth + moatOffset * 2, pillarHeight + moatOffset * 2);
	}
	
	/**
	 * Always returns the single feature key "torchstand".
	 */
	public static String randomTorchstand()
	{
		return "torchstand";
	}
}
