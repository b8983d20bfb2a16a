/*
 * Static helpers for gremlin decorators that place features, stools, walls and pits at offsets
 * from a room's top-left corner. The inexact placers pick random tiles inside a width by height
 * box and give up after a fixed number of tries. The rough wall and pit helpers walk a straight
 * line and fill each tile on a d6 roll of 4 or more.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.ReserveTileType;
import dot.tilemap.FloorStyle;

import dalrovel.Utils;
import dalrovel.map.MapArea;

public class GremlinUtilities
{
	/**
	 * Upper bound on random tries per call. After ten misses, the method returns without placing
	 * anything.
	 */
	private static final int maximumNumberOfAttemptsAtPlacingFeatureAtInexactLocation = 10;
	
	public static void placeFeatureAtInexactLocation(MapGenContext map, MapRoom room, String key, int topLeftX, int topLeftY, int width, int height)
	{
		int attempt = 0;
		// The reservation and wall checks use absolute map coordinates, but the placement call
		// below takes room-relative coordinates.
		int x = room.mapArea().x1() + topLeftX;
		int y = room.mapArea().y1() + topLeftY;
		// Try random offsets until a free tile is found or the attempts run out.
		do
		{	
			++attempt;
			if (attempt > maximumNumberOfAttemptsAtPlacingFeatureAtInexactLocation)
				return;
			
			// Offsets run from 0 to width-1 and from 0 to height-1. A 3 by 2 box therefore gives
			// six candidate tiles, and the same tile can be drawn more than once.
			int horizontalOffset = Utils.randInt(0, width - 1); 
			int verticalOffset = Utils.randInt(0, height - 1);
			
			if (map.isReservedTileInArea(x + horizontalOffset, y + verticalOffset, 0))
				continue;
			
			// In a do-while, continue jumps to the while(true) test, so the loop goes on and only
			// the counter at the top ends it.
			if (map.tileReservation[x + horizontalOffset][y + verticalOffset] == ReserveTileType.Wall)
				continue;	
			
			PlacementRequest.placeFeature(key).atLocation(topLeftX + horizontalOffset, topLeftY + verticalOffset).applyTo(map.tileReservation, room);
			return;
		} while (true);
	}
	
	public static void chanceToPlaceFeatureAtInexactLocation(MapGenContext map, MapRoom room, String key, int topLeftX, int topLeftY, int width, int height, int chance)
	{
		// The attempt goes ahead when d100 is at most chance. For example, chance 30 passes on 30
		// of the 100 values. A chance of 100 or more always passes, and 0 or less never does.
		int d100 = Utils.randInt(1, 100);
		if (d100 > chance)
			return;
		
		placeFeatureAtInexactLocation(map, room, key, topLeftX, topLeftY, width, height);
	}
	
	public static void placeStoolAtInexactLocation(MapGenContext map, MapRoom room, int topLeftX, int topLeftY, int width, int height)
	{
		int d2 = Utils.randInt(1, 2);
		// d2 is 1 or 2, giving gremlin_stool_01 or gremlin_stool_02.
		placeFeatureAtInexactLocation(map, room, "gremlin_stool_0" + d2, topLeftX, topLeftY, width, height);
	}
	
	public static void chanceToPlaceStoolAtInexactLocation(MapGenContext map, MapRoom room, int topLeftX, int topLeftY, int width, int height, int chance)
	{
		int d100 = Utils.randInt(1, 100);
		if (d100 > chance)
			return;
		
		placeStoolAtInexactLocation(map, room, topLeftX, topLeftY, width, height);
	}
	
	/**
	 * The axis along which placeRoughWall and placeRoughPits step.
	 */
	public static enum Direction
	{
		Horizontal,
		Vertical;
	}
	public static void placeRoughWall(MapGenContext map, MapRoom room, int topLeftX, int topLeftY, int length, Direction direction)
	{
		int x = topLeftX + room.mapArea().x1();
		int y = topLeftY + room.mapArea().y1();
		for (int i = 0; i < length; i++)
		{
			// A d6 of 4 to 6 walls the current tile, which is 3 of the 6 values. The position
			// advances whether or not a wall was set, so length tiles are visited in a straight
			// line.
			int d6 = Utils.randInt(1, 6);
			if (d6 >= 4)
			{
				map.setWall(x, y, 1, 1);
			}
			if (direction == Direction.Horizontal)
			{
				x++;
			}
			else
			{
				y++;
			}
		}
	}
	
	public static void placeRoughPits(MapGenContext map, MapRoom room, int topLeftX, int topLeftY, int length, Direction direction)
	{
		int x = topLeftX + room.mapArea().x1();
		int y = topLeftY + room.mapArea().y1();
		for (int i = 0; i < length; i++)
		{
			int d6 = Utils.randInt(1, 6);
			if (d6 >= 4)
			{
				// This uses the same stepping and roll as placeRoughWall, but each hit becomes a
				// one-tile pit with the CaveGreenPit floor style value.
				MapUtil.placePit(map, new MapArea(x, y, 1, 1), FloorStyle.CaveGreenPit.value);
			}
			if (direction == Direction.Horizontal)
			{
				x++;
			}
			else
			{
				y++;
			}
		}
	}
}
