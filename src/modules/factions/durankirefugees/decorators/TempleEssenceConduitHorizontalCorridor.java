/*
 * Room decorator for a wide corridor crossed by vertical essence conduits. getPreferredSize picks
 * an odd number of five-column groups and a height of 12 or 14. _apply reserves the door tile,
 * rims the top and bottom with pits, then walks the columns with a five-step counter: the third
 * column of each group gets a conduit and the other columns get pits. Each new
 * TempleRandomEssenceConduit receives the running count of broken conduits and the configured
 * limit. If creature groups are configured, one randomly chosen group is placed.
 */
package modules.factions.durankirefugees.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapSize;

public class TempleEssenceConduitHorizontalCorridor extends RoomDecorator
{
	private static final long serialVersionUID = -7644685072775016522L;
	
	/**
	 * These bound the number of five-column groups, not tiles; getPreferredSize multiplies the odd
	 * draw by five.
	 */
	private int minWidth = 3;
	private int maxWidth = 5;
	/**
	 * Handed to every conduit together with the count of broken conduits placed so far.
	 */
	private int maxBrokenEssenceConduits = 0;
	/**
	 * Alternative creature groups, one row of which is placed per room; null places no creatures.
	 */
	private String[][] optionalCreatures = null;
	
	public TempleEssenceConduitHorizontalCorridor()
	{
		super("temple_essence_conduit_horizontal_corridor");
		// Turns off the inherited enemy-spawn flag, so any creatures come only from
		// optionalCreatures.
		this.allowEnemySpawns = false;
	}
	
	public TempleEssenceConduitHorizontalCorridor(String keyFragment, int minWidth, int maxWidth, int maxBrokenEssenceConduits, String[][] optionalCreatures)
	{
		// The key gains a suffix, e.g. "temple_essence_conduit_horizontal_corridor_easy".
		super("temple_essence_conduit_horizontal_corridor_" + keyFragment);
		this.allowEnemySpawns = false;
		
		this.minWidth = minWidth;
		this.maxWidth = maxWidth;
		this.maxBrokenEssenceConduits = maxBrokenEssenceConduits;
		this.optionalCreatures = optionalCreatures;
	}
	
	@Override
	public MapSize getPreferredSize()
	{
		final int spacerHeight = 8;
		final int fourTileSectionWidth = 5;
		final int mapHeight = TempleDurankiUtilities.randomOddDimension(minWidth, maxWidth);
		
		// A roll above 3 raises the top/bottom block from 4 to 6 rows, so the total height is 12
		// or 14.
		int findSpacerHeight = Utils.randInt(1, 6);
		int topBottomBlockHeight = 4;
		
		if(findSpacerHeight > 3)
		{
			topBottomBlockHeight = 6;
		}
		
		int findWidthBlocks = topBottomBlockHeight + spacerHeight;
		// Despite its name, mapHeight holds the group count here. Example: 5 groups give 25
		// columns, and with a block of 4 the room is 25x12.
		int mapWidth = mapHeight * fourTileSectionWidth;
		
		return new MapSize(mapWidth, findWidthBlocks);
	}
	
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		RoomWalkwayCalculator walkway = new RoomWalkwayCalculator();
		walkway.reserveTileInFrontOfDoor(map, room.mapArea());
		
		final int roomWidth = room.size.width;
		final int roomHeight = room.size.height;
		final int brokenPipeHeight = 2;
		
		// Wall circle at the top centre
		PlacementRequest.placeFeature("temple_wallcircle").atLocation(((roomWidth / 2) - 1), 0).applyTo(map.tileReservation, room);
		
		// Place torchstands at the corners of the room
		int[] px = {0, roomWidth - 1, roomWidth - 1, 0};
		int[] py = {0, 0, roomHeight - 1, roomHeight - 1};
		
		for(int i = 0; i < 4; i++)
		{
			PlacementRequest.placeFeature("torchstand").atLocation(px[i], py[i]).applyTo(map.tileReservation, room);
		}
		
		int rx1 = room.mapArea().x1();
		int ry1 = room.mapArea().y1();
		int ry2 = room.mapArea().y2();
		
		// The top rim is two rows deep. Row 0 skips the corner columns that hold torchstands, and
		// row 1 spans the full width.
		MapUtil.placePit(map, new MapArea(rx1 + 1, ry1 + 0, roomWidth - 2, 1), TemplePitFloorStyle.value);
		MapUtil.placePit(map, new MapArea(rx1 + 0, ry1 + 1, roomWidth - 0, 1), TemplePitFloorStyle.value);
		
		// The bottom rim mirrors the top, counted back from ry2, with the full-width row on the
		// inside.
		MapUtil.placePit(map, new MapArea(rx1 + 0, ry2 - 2, roomWidth - 0, 1), TemplePitFloorStyle.value);
		MapUtil.placePit(map, new MapArea(rx1 + 1, ry2 - 1, roomWidth - 2, 1), TemplePitFloorStyle.value);
		
		int spacerArrayPointer = 0;
		int brokenEssenceConduits = 0;
		
		// spacerArrayPointer cycles 0..4, and the conduit branch fires at 2. With 25 columns,
		// conduits land at columns 2, 7, 12, 17 and 22, and every other column gets pits.
		for(int x = 0; x < roomWidth; x++)
		{
			// Essence conduit in the middle of every five-column group
			if(spacerArrayPointer == 2)
			{
				TempleRandomEssenceConduit trec = new TempleRandomEssenceConduit(brokenEssenceConduits, maxBrokenEssenceConduits);
				
				// Each conduit runs from row 2 to row roomHeight-3 with electric tiles between.
				// For a height of 12 that means ends at rows 2 and 9 and tiles on rows 3..8.
				PlacementRequest.placeFeature(trec.firstPowerConduit()).atLocation(x, 2).applyTo(map.tileReservation, room);
				
				for(int y = 3; y <= roomHeight - 4; y++)
				{
					PlacementRequest.placeFeature(trec.electricTile("electrictile_vertical_")).atLocation(x, y).applyTo(map.tileReservation, room);
				}
				
				PlacementRequest.placeFeature(trec.lastPowerConduit()).atLocation(x, roomHeight - 3).applyTo(map.tileReservation, room);
				
				if(trec.isBroken())
				{
					// Counted before the next conduit is built, so that conduit sees the updated
					// total.
					brokenEssenceConduits++;
				}
				
				spacerArrayPointer++;
			}
			// Deep pits at the top and bottom
			else
			{
				// Two-tall pits sit just inside each rim on non-conduit columns, alongside the
				// conduit's ends.
				MapUtil.placePit(map, new MapArea(rx1 + x, ry1 + 2, 1, brokenPipeHeight), TemplePitFloorStyle.value);
				MapUtil.placePit(map, new MapArea(rx1 + x, ry2 - 4, 1, brokenPipeHeight), TemplePitFloorStyle.value);
				
				if(spacerArrayPointer < 4)
				{
					spacerArrayPointer++;
				}
				else
				{
					spacerArrayPointer = 0;
				}
			}
		}
		
		// Place the creatures
		if(optionalCreatures == null)
		{
			return;
		}
		
		// Picks one group index from 0..length-1. Every creature in that group is confined to the
		// room and wanders within it.
		int arrayIndex = Utils.randInt(0, optionalCreatures.length - 1);
		
		for(int c = 0; c < optionalCreatures[arrayIndex].length; c++)
		{
			PlacementRequest.placeCreature(optionalCreatures[arrayIndex][c]).withAreaRestriction(room).withWanderArea(room).applyTo(map, room);
		}
	}
}
