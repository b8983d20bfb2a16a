/*
 * Decorator for a fixed 26x23 treasure room built in two sections. The upper section puts a silver
 * chest above a pit-ringed central block between two wall brackets. It flanks this with two
 * lever-and-gate pairs whose levers and trigger strips share the "OpenOgreCage" effect name. The
 * lower section adds pit edges, torchstands and two moated pillars. At the end of the upper
 * section, the configured trappedDoor is resolved to a side. Unless the side is Neither, walls
 * close off a 5x2 area beside that side's gate, and the creatures are restricted to that area
 * while wandering the whole room.
 */
package modules.factions.durankirefugees.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.map.MapArea;
import dalrovel.map.MapSize;

public class TempleNorthTreasureTrap extends RoomDecorator
{
	private static final long serialVersionUID = -5690670235984213799L;
	
	/**
	 * Resolved once per room by TempleTreasureTrapDoorUtility.randomDoor; Random is the default.
	 */
	private TempleTreasureTrapDoor trappedDoor = TempleTreasureTrapDoor.Random;
	/**
	 * Every name listed is placed, not just one pick. Creatures are placed only when a trapped
	 * side is chosen.
	 */
	private String[] optionalCreatures = new String[] {"null_bouncer", "null_bouncer", "null_champion"};
	
	public TempleNorthTreasureTrap()
	{
		super("temple_north_treasure_trap");
		this.allowEnemySpawns = false;
	}
	
	public TempleNorthTreasureTrap(String keyFragment, TempleTreasureTrapDoor trappedDoor, String[] optionalCreatures)
	{
		// The key wraps the fragment, e.g. "temple_north_treasure_" + fragment + "_trap".
		super("temple_north_treasure_" + keyFragment + "_trap");
		this.allowEnemySpawns = false;
		
		this.trappedDoor = trappedDoor;
		this.optionalCreatures = optionalCreatures;
	}
	
	@Override
	public MapSize getPreferredSize()
	{
		// The section offsets and column arithmetic below are written against this size; for
		// example, rw - 20 gives a 6-tile strip at width 26.
		return new MapSize(26, 23);
	}
	
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		RoomWalkwayCalculator walkway = new RoomWalkwayCalculator();
		walkway.reserveTileInFrontOfDoor(map, room.mapArea());
		
		// Decorate top section
		decorateUpperSection(map, room, 9);
		
		// Decorate bottom section
		decorateLowerSection(map, room, 12);
	}
	
	/**
	 * ry1 is shifted down by the offset, so ry1 + 0 is room row 12. Torchstands go at rows
	 * offset+1 (13) and rh-1 (22) on both side columns.
	 */
	private void decorateLowerSection(MapGenContext map, MapRoom room, int offsetFromTop)
	{
		int rx1 = room.mapArea().x1();
		int ry1 = room.mapArea().y1() + offsetFromTop;
		
		int rx2 = room.mapArea().x2();
		int ry2 = room.mapArea().y2();
		
		int rw = room.size.width;
		int rh = room.size.height;
		
		PlacementRequest.placeFeature(TempleDurankiUtilities.randomTorchstand()).atLocation(0, offsetFromTop + 1).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature(TempleDurankiUtilities.randomTorchstand()).atLocation(0, rh - 1).applyTo(map.tileReservation, room);
		
		// Left edge
		MapUtil.placePit(map, new MapArea(rx1 + 0, ry1 + 0, 1, 1), TemplePitFloorStyle.value);
		MapUtil.placePit(map, new MapArea(rx1 + 1, ry1 + 0, 1, 3), TemplePitFloorStyle.value);
		// The side pit column runs (rh - offsetFromTop) - 3 rows, i.e. 23 - 12 - 3 = 8 rows from
		// room row 14.
		MapUtil.placePit(map, new MapArea(rx1 + 0, ry1 + 2, 1, (rh - offsetFromTop) - 3), TemplePitFloorStyle.value);
		MapUtil.placePit(map, new MapArea(rx1 + 1, ry2 - 2, 1, 1), TemplePitFloorStyle.value);
		
		// This is 26 / 3 = 8 tiles. The left stub starts at column 1, and the right stub is placed
		// so it ends one column in from rx2.
		int bottomEdgeStubWidth = rw / 3;
		
		MapUtil.placePit(map, new MapArea(rx1 + 1, ry2 - 1, bottomEdgeStubWidth, 1), TemplePitFloorStyle.value);
		
		// Right edge
		
		PlacementRequest.placeFeature(TempleDurankiUtilities.randomTorchstand()).atLocation(rw - 1, offsetFromTop + 1).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature(TempleDurankiUtilities.randomTorchstand()).atLocation(rw - 1, rh - 1).applyTo(map.tileReservation, room);
		
		MapUtil.placePit(map, new MapArea(rx2 - 1, ry1 + 0, 1, 1), TemplePitFloorStyle.value);
		MapUtil.placePit(map, new MapArea(rx2 - 2, ry1 + 0, 1, 3), TemplePitFloorStyle.value);
		MapUtil.placePit(map, new MapArea(rx2 - 1, ry1 + 2, 1, (rh - offsetFromTop) - 3), TemplePitFloorStyle.value);
		MapUtil.placePit(map, new MapArea(rx2 - 2, ry2 - 2, 1, 1), TemplePitFloorStyle.value);
		
		MapUtil.placePit(map, new MapArea(rx2 - (bottomEdgeStubWidth + 1), ry2 - 1, bottomEdgeStubWidth, 1), TemplePitFloorStyle.value);
		
		// Place the pillars
		TempleDurankiUtilities.placePillarWithMoat(map, room, 0 + 4, offsetFromTop + 5, 2, 2);
		TempleDurankiUtilities.placePillarWithMoat(map, room, 0 + (rw - 6), offsetFromTop + 5, 2, 2);
	}
	
	/**
	 * Here ry2 is the gate row, room row offsetFromTop, not the room's bottom edge.
	 */
	private void decorateUpperSection(MapGenContext map, MapRoom room, int offsetFromTop)
	{
		int rx1 = room.mapArea().x1();
		int ry1 = room.mapArea().y1();
		
		int rx2 = room.mapArea().x2();
		int ry2 = room.mapArea().y1() + offsetFromTop;
		
		int rw = room.size.width;
		
		// Left column
		int lw = 7;
		int lx = 0;
		int lsx = 8;
		
		// These walls frame the left lever at (0, offsetFromTop).
		map.setWall(rx1 + 0, ry2 - 1, 2, 1);
		map.setWall(rx1 + 1, ry2, 1, 1);
		
		// Set the Ogre Cage lever
		PlacementRequest.placeFeature("gremlindungeon_lever_down").atLocation(0, offsetFromTop).withEffect("OpenOgreCage").applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("gremlin_gate_wide_horizontal_closed").atLocation(2, offsetFromTop).applyTo(map.tileReservation, room);
		
		// Tags the 5x1 strip on the row before the left gate (columns 2..6) with the same effect
		// name as the levers.
		TriggerTileUtility.setTriggerTiles("OpenOgreCage", map, room, 2, offsetFromTop - 1, 5, 1);
		
		// The left bracket: three-wide wall rows at ry2-3 and ry2, joined by column 7 on rows
		// ry2-2..ry2-1.
		map.setWall(rx1 + lx + lw + 0, ry2 - 0, 3, 1);
		map.setWall(rx1 + lx + lw + 0, ry2 - 2, 1, 2);
		map.setWall(rx1 + lx + lw + 0, ry2 - 3, 3, 1);
		
		PlacementRequest.placeFeature("temple_sigil").atLocation(lx + lw + 1, offsetFromTop + 1).applyTo(map.tileReservation, room);
		
		// Beneath central block
		MapUtil.placePit(map, new MapArea(rx1 + 10, ry2 + 0, rw - 20, 1), TemplePitFloorStyle.value);
		MapUtil.placePit(map, new MapArea(rx1 + 8, ry2 - 2, rw - 16, 2), TemplePitFloorStyle.value);
		MapUtil.placePit(map, new MapArea(rx1 + 10, ry2 - 3, rw - 20, 1), TemplePitFloorStyle.value);
		
		// Place the loot (central block)
		int centralColumnWidth = 2;
		// The chest lands at column 13 - 1 = 12 and row 9 - 6 = 3.
		PlacementRequest.placeLootableFeature("chest_silver", "chest_silver").atLocation((rw / 2) - (centralColumnWidth / 2), offsetFromTop - 6).applyTo(map.tileReservation, room);
		
		// Right column
		map.setWall(rx2 - lsx - 2, ry2 - 0, 3, 1);
		map.setWall(rx2 - lsx, ry2 - 2, 1, 2);
		map.setWall(rx2 - lsx - 2, ry2 - 3, 3, 1);
		
		// The right sigil lands at column rw - lsx - 1 = 17.
		PlacementRequest.placeFeature("temple_sigil").atLocation(rw - lsx - 1, offsetFromTop + 1).applyTo(map.tileReservation, room);
		
		map.setWall(rx2 - 2, ry2 - 1, 2, 1);
		map.setWall(rx2 - 2, ry2, 1, 1);
		
		// Set the Ogre Cage lever
		PlacementRequest.placeFeature("gremlindungeon_lever_down").atLocation(rw - 1, offsetFromTop).withEffect("OpenOgreCage").applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("gremlin_gate_wide_horizontal_closed").atLocation(rw - 7, offsetFromTop).applyTo(map.tileReservation, room);
		
		// The right gate and its trigger strip start at column rw - 7 = 19.
		TriggerTileUtility.setTriggerTiles("OpenOgreCage", map, room, (rw - 7), offsetFromTop - 1, 5, 1);
		
		// Far left tile
		PlacementRequest.placeFeature(TempleDurankiUtilities.randomTorchstand()).atLocation(0, 0).applyTo(map.tileReservation, room);
		MapUtil.placePit(map, new MapArea(rx1 + 0, ry1 + 1, 2, 1), TemplePitFloorStyle.value);
		
		MapUtil.placePit(map, new MapArea(rx1 + 1, ry1 + 0, rw - 2, 1), TemplePitFloorStyle.value);
		
		// Far right tile
		PlacementRequest.placeFeature(TempleDurankiUtilities.randomTorchstand()).atLocation(rw - 1, 0).applyTo(map.tileReservation, room);
		MapUtil.placePit(map, new MapArea(rx2 - 2, ry1 + 1, 2, 1), TemplePitFloorStyle.value);
		
		// Entry -> Mini dungeon logic -> option 1 or 2 or neither
		TempleTreasureTrapDoor trappedSide = TempleTreasureTrapDoorUtility.randomDoor(trappedDoor);
		
		// Returning here also skips creature placement, so a Neither room has no creatures.
		if(trappedSide == TempleTreasureTrapDoor.Neither)
		{
			return;
		}
		
		MapArea trapArea = null;
		
		if(trappedSide == TempleTreasureTrapDoor.Left)
		{
			// A seven-wide wall row at ry2-3 plus one wall at column 1 close off columns 2..6 on
			// rows ry2-2..ry2-1. That area holds the left trigger strip.
			map.setWall(rx1 + 0, ry2 - 3, 7, 1);
			map.setWall(rx1 + 1, ry2 - 2, 1, 1);
			
			trapArea = new MapArea(rx1 + 2, ry2 - 2, 5, 2);
		}
		else
		{
			// The right-side counterpart, measured back from rx2.
			map.setWall(rx2 - 7, ry2 - 3, 7, 1);
			map.setWall(rx2 - 2, ry2 - 2, 1, 1);
			
			trapArea = new MapArea(rx2 - 7, ry2 - 2, 5, 2);
		}
		
		// Place the creatures
		if(optionalCreatures == null)
		{
			return;
		}
		
		for(int c = 0; c < optionalCreatures.length; c++)
		{
			// Each creature is restricted to trapArea but given the whole room as its wander area.
			PlacementRequest.placeCreature(optionalCreatures[c]).withAreaRestriction(trapArea).withWanderArea(room).applyTo(map, room);
		}
	}
}
