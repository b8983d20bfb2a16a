/*
 * Room decorator for a tall corridor crossed by horizontal essence conduits; it is the row-wise
 * counterpart of the horizontal corridor. getPreferredSize gives a width of 12 or 14 and a height
 * of five rows per group, with the group count drawn by randomDimension and not forced odd. _apply
 * puts sigils and corner torchstands on the room, rims the left and right sides with pits, then
 * walks the rows with a five-step counter. The third row of each group gets a conduit and the
 * other rows get pits. Broken conduits are counted and passed to each new
 * TempleRandomEssenceConduit, and one random creature group is placed if any are configured.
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

public class TempleEssenceConduitVerticalCorridor extends RoomDecorator
{
	private static final long serialVersionUID = 5995460028540745200L;
	
	/**
	 * These bound the number of five-row groups, not tiles. The defaults of 2..4 give heights of
	 * 10, 15 or 20.
	 */
	private int minHeight = 2;
	private int maxHeight = 4;
	private int maxBrokenEssenceConduits = 0;
	/**
	 * Alternative creature groups, one row of which is placed per room; null places no creatures.
	 */
	private String[][] optionalCreatures = null;
	
	public TempleEssenceConduitVerticalCorridor()
	{
		super("temple_essence_conduit_vertical_corridor");
		// Turns off the inherited enemy-spawn flag, so any creatures come only from
		// optionalCreatures.
		this.allowEnemySpawns = false;
	}
	
	public TempleEssenceConduitVerticalCorridor(String keyFragment, int minHeight, int maxHeight, int maxBrokenEssenceConduits, String[][] optionalCreatures)
	{
		super("temple_essence_conduit_vertical_corridor_" + keyFragment);
		this.allowEnemySpawns = false;
		
		this.minHeight = minHeight;
		this.maxHeight = maxHeight;
		this.maxBrokenEssenceConduits = maxBrokenEssenceConduits;
		this.optionalCreatures = optionalCreatures;
	}
	
	@Override
	public MapSize getPreferredSize()
	{
		final int spacerHeight = 8;
		final int fourTileSectionHeight = 5;
		
		// A roll above 3 widens each side block from 4 to 6, so the room is 12 or 14 wide.
		int findSpacerWidth = Utils.randInt(1, 6);
		int rightLeftBlockWidth = 4;
		
		if(findSpacerWidth > 3)
		{
			rightLeftBlockWidth = 6;
		}
		
		final int findHeightBlocks = rightLeftBlockWidth + spacerHeight;
		// Example: a draw of 3 groups gives 15 rows.
		final int mapHeight = TempleDurankiUtilities.randomDimension(minHeight, maxHeight) * fourTileSectionHeight;
		
		return new MapSize(findHeightBlocks, mapHeight);
	}
	
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		RoomWalkwayCalculator walkway = new RoomWalkwayCalculator();
		walkway.reserveTileInFrontOfDoor(map, room.mapArea());
		
		final int roomWidth = room.size.width;
		final int roomHeight = room.size.height;
		final int brokenPipeReach = 2;
		
		// Sigils on the top wall
		PlacementRequest.placeFeature("temple_sigil").atLocation(2, 0).applyTo(map.tileReservation, room);
		// The sigils sit at columns 2 and roomWidth-3, which are the columns where the conduits
		// start and end.
		PlacementRequest.placeFeature("temple_sigil").atLocation(roomWidth - 3, 0).applyTo(map.tileReservation, room);
		
		// Place torchstands at the corners of the room
		int[] px = {0, roomWidth - 1, roomWidth - 1, 0};
		int[] py = {0, 0, roomHeight - 1, roomHeight - 1};
		
		for(int i = 0; i < 4; i++)
		{
			PlacementRequest.placeFeature("torchstand").atLocation(px[i], py[i]).applyTo(map.tileReservation, room);
		}
		
		int rx1 = room.mapArea().x1();
		int ry1 = room.mapArea().y1();
		int rx2 = room.mapArea().x2();
		
		// The left rim is two columns deep. Column 0 skips the top and bottom corner rows that
		// hold torchstands, and column 1 spans the full height.
		MapUtil.placePit(map, new MapArea(rx1 + 0, ry1 + 1, 1, roomHeight - 2), TemplePitFloorStyle.value);
		MapUtil.placePit(map, new MapArea(rx1 + 1, ry1 + 0, 1, roomHeight - 0), TemplePitFloorStyle.value);
		
		// The right rim mirrors the left, counted back from rx2, with the full-height column on
		// the inside.
		MapUtil.placePit(map, new MapArea(rx2 - 2, ry1 + 0, 1, roomHeight - 0), TemplePitFloorStyle.value);
		MapUtil.placePit(map, new MapArea(rx2 - 1, ry1 + 1, 1, roomHeight - 2), TemplePitFloorStyle.value);
		
		int spacerArrayPointer = 0;
		int brokenEssenceConduits = 0;
		
		// spacerArrayPointer cycles 0..4, and the conduit branch fires at 2. With 15 rows,
		// conduits land on rows 2, 7 and 12.
		for(int y = 0; y < roomHeight; y++)
		{
			// Essence conduit in the middle of every five-row group
			if(spacerArrayPointer == 2)
			{
				TempleRandomEssenceConduit trec = new TempleRandomEssenceConduit(brokenEssenceConduits, maxBrokenEssenceConduits);
				
				// Each conduit runs from column 2 to column roomWidth-3 with horizontal tiles
				// between. For a width of 12 that means ends at columns 2 and 9 and tiles on
				// columns 3..8.
				PlacementRequest.placeFeature(trec.firstPowerConduit()).atLocation(2, y).applyTo(map.tileReservation, room);
				
				for(int x = 3; x <= roomWidth - 4; x++)
				{
					PlacementRequest.placeFeature(trec.electricTile("electrictile_horizontal_")).atLocation(x, y).applyTo(map.tileReservation, room);
				}
				
				PlacementRequest.placeFeature(trec.lastPowerConduit()).atLocation(roomWidth - 3, y).applyTo(map.tileReservation, room);
				
				if(trec.isBroken())
				{
					// Counted before the next conduit is built, so that conduit sees the updated
					// total.
					brokenEssenceConduits++;
				}
				
				spacerArrayPointer++;
			}
			// Deep pits to the left and right
			else
			{
				// Two-wide pits sit just inside each rim on non-conduit rows.
				MapUtil.placePit(map, new MapArea(rx1 + 2, ry1 + y, brokenPipeReach, 1), TemplePitFloorStyle.value);
				MapUtil.placePit(map, new MapArea(rx2 - 4, ry1 + y, brokenPipeReach, 1), TemplePitFloorStyle.value);
				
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
		
		// Picks one group index from 0..length-1. Each creature in that group is confined to the
		// room and wanders within it.
		int arrayIndex = Utils.randInt(0, optionalCreatures.length - 1);
		
		for(int c = 0; c < optionalCreatures[arrayIndex].length; c++)
		{
			PlacementRequest.placeCreature(optionalCreatures[arrayIndex][c]).withAreaRestriction(room).withWanderArea(room).applyTo(map, room);
		}
	}
}
