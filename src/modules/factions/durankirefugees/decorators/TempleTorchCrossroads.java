/*
 * Builds a plus-shaped temple crossroads: a 7 by 7 centre with four arms whose lengths
 * getPreferredSize rolls and stores for _apply, so it has to run first. _apply fills the four
 * corner blocks with pit, then either fills each arm with pit when its bit in paths is clear or
 * lines the arm's two edges with alternating pits and torch stands, and finally marks the centre's
 * corners with torches and places the optional creatures.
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

public class TempleTorchCrossroads extends RoomDecorator {

	private static final long serialVersionUID = -3056457138702660883L;

	/**
	 * Bit flags combined with | into the paths mask; All is the union 1 | 2 | 4 | 8 = 15, leaving
	 * every arm open.
	 */
	public enum CrossroadsPath {
		North((byte) 1),
		Right((byte) 2),
		South((byte) 4),
		Left((byte) 8),
		All((byte) 15);
		private final byte value;
		private CrossroadsPath(byte value) {
			this.value=value;
		}
		public byte getValue() {
			return this.value;
		}
	}
	
	// these variables determine how the path is randomized
	
	private int minHorizontalPathLength = 2;
	
	private int maxHorizontalPathLength = 4;
	
	private int horizontalPathLength;
	
	private int minVerticalPathLength = 2;

	private int maxVerticalPathLength = 4;
	
	private int verticalPathLength;
	
	/**
	 * A clear bit turns that arm into solid pit instead of a torch-lined corridor.
	 */
	private byte paths = CrossroadsPath.All.getValue();
	
	/**
	 * Each entry is placed once in _apply, giving one null bouncer and two null flyers.
	 */
	private String[] optionalCreatures = { "null_bouncer", "null_flyer", "null_flyer" };
	
	public TempleTorchCrossroads() {
		super("temple_torch_crossroads");
		this.allowEnemySpawns = false;
	}

	public TempleTorchCrossroads(String keyFragment, byte paths) {
		super("temple_torch_crossroads_" + keyFragment);
		this.allowEnemySpawns = false;
		// paths is a mask of CrossroadsPath values; e.g. North | South (5) leaves only the
		// vertical arms open.
		this.paths = paths;
	}

	@Override
	public MapSize getPreferredSize() {
		// These fields are set only here and are read by _apply and its helpers to lay out the
		// room.
		this.horizontalPathLength = TempleDurankiUtilities.randomDimension(this.minHorizontalPathLength, this.maxHorizontalPathLength);
		this.verticalPathLength = TempleDurankiUtilities.randomDimension(this.minVerticalPathLength, this.maxVerticalPathLength);
		// two corridor lengths on each axis plus a 7 tile wide center
		int width = 2 * (3 * horizontalPathLength + 2) + 7;
		int height = 2 * (3 * verticalPathLength + 2) + 7;
		return new MapSize(width, height);
	}

	
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());
		
		// place the pits in the corners
		placePit(map, room, (byte) (CrossroadsPath.Left.getValue() | CrossroadsPath.North.getValue()));
		decorateVerticalPath(map, room, CrossroadsPath.North.getValue());
		placePit(map, room, (byte) (CrossroadsPath.North.getValue() | CrossroadsPath.Right.getValue()));
		decorateHorizontalPath(map, room, CrossroadsPath.Right.getValue());
		placePit(map, room, (byte) (CrossroadsPath.Right.getValue() | CrossroadsPath.South.getValue()));
		decorateVerticalPath(map, room, CrossroadsPath.South.getValue());
		placePit(map, room, (byte) (CrossroadsPath.South.getValue() | CrossroadsPath.Left.getValue()));
		decorateHorizontalPath(map, room, CrossroadsPath.Left.getValue());
		int torchHorizontalCenter = room.size.width / 2;		
		int torchVerticalCenter = room.size.height / 2;		
		// Offsets of 3 either way from the centre tile reach the four corners of the 7 by 7
		// centre; with width 23 the centre is 11, so torches go at 8 and 14.
		int[] torchX = { -3, 3, 3, -3 };
		int[] torchY = { -3, -3, 3, 3 };
		for (int i = 0; i < 4; i++) {
			PlacementRequest.placeFeature(TempleDurankiUtilities.randomTorchstand()).atLocation(torchHorizontalCenter + torchX[i], torchVerticalCenter + torchY[i]).applyTo(map.tileReservation, room);
		}
		if (optionalCreatures == null) {
			return;
		}
		for (int i = 0; i < optionalCreatures.length; i++) {
			PlacementRequest.placeCreature(optionalCreatures[i]).withAreaRestriction(room).withWanderArea(room).applyTo(map, room);
		}
	}

	private void placePit(MapGenContext map, MapRoom room, byte path) {
		// The Left or Right flag chooses x and North or South chooses y; Right starts 4 past the
		// centre, after the centre's 3 tiles on that side. At width 23 with 8-tile arms the centre
		// is x1 + 11, so the right block covers x1 + 15..22 and the left x1..x1 + 7.
		int torchHorizontalCenter = room.size.width / 2;
		int pitHorizontalCenter = room.mapArea().x1() + torchHorizontalCenter;
		int x = 0;
		if ((CrossroadsPath.Left.getValue() & path) != 0) {
			x = room.mapArea().x1();
		}
		if ((CrossroadsPath.Right.getValue() & path) != 0) {
			x = pitHorizontalCenter + 4;
		}
		int torchVerticalCenter = room.size.height / 2;
		int pitVerticalCenter = room.mapArea().y1() + torchVerticalCenter;
		int y = 0;
		if ((CrossroadsPath.North.getValue() & path) != 0) {
			y = room.mapArea().y1();
		}
		if ((CrossroadsPath.South.getValue() & path) != 0) {
			y = pitVerticalCenter + 4;
		}		
 		// The block matches the arm lengths, so the corner pits fill everything beside the arms.
 		int widthInTiles = 3 * horizontalPathLength + 2; 
		int heightInTiles = 3 * verticalPathLength + 2;
		MapUtil.placePit(map, new MapArea(x, y, widthInTiles, heightInTiles), TemplePitFloorStyle.value);
	}
	
	private void decorateHorizontalPath(MapGenContext map, MapRoom room, byte path) {
		int lengthInTiles = 3 * horizontalPathLength + 2;
		int leftmostTorchX;
		int leftmostPitX;
		// find the x position of the left most wall
		if (path == CrossroadsPath.Left.getValue()) {
			leftmostTorchX = 0;
			leftmostPitX = room.mapArea().x1();
		} else {	
			// measure back from the right edge of the room
			leftmostTorchX = room.size.width - lengthInTiles;
			leftmostPitX = room.mapArea().x2() - lengthInTiles;
		}
		int torchVerticalCenter = room.size.height / 2;
		int pitVerticalCenter = room.mapArea().y1() + torchVerticalCenter;

		// if this is a closed door fill in the center of the room path with a pit and return
		if ((paths & path) == 0) {
			MapUtil.placePit(map, new MapArea(leftmostPitX, pitVerticalCenter - 3, lengthInTiles, 7), TemplePitFloorStyle.value);
			return;
		}
		
		// place any greeble pits we want
		MapUtil.placePit(map, new MapArea(leftmostPitX, pitVerticalCenter - 3, 1, 1), TemplePitFloorStyle.value);
		MapUtil.placePit(map, new MapArea(leftmostPitX, pitVerticalCenter + 3, 1, 1), TemplePitFloorStyle.value);
		
		int x = 0;
		int y = 1;
		
		// x advances 3 per torch and y stays 1, so iteration i puts pit, torch, pit at offsets 3i
		// + 1, 3i + 2 and 3i + 3, and the last iteration adds a pit at 3i + 4. With n = 2 that is
		// pit 0, then 1 T 3, 4 T 6, 7: all 8 tiles covered, torches at 2 and 5.
		for (int i = 0; i < horizontalPathLength; i++) {
			// top of path
			MapUtil.placePit(map, new MapArea(leftmostPitX + x + y, pitVerticalCenter - 3, 1, 1), TemplePitFloorStyle.value);
			PlacementRequest.placeFeature(TempleDurankiUtilities.randomTorchstand()).atLocation(leftmostTorchX + x + y + 1, torchVerticalCenter - 3).applyTo(map.tileReservation, room);
			MapUtil.placePit(map, new MapArea(leftmostPitX + x + y + 2, pitVerticalCenter - 3, 1, 1), TemplePitFloorStyle.value);
			// one more pit after the last torch
			if (i + 1 == horizontalPathLength) {
				MapUtil.placePit(map, new MapArea(leftmostPitX + x + y + 3, pitVerticalCenter - 3, 1, 1), TemplePitFloorStyle.value);				
			}
			// bottom of path
			MapUtil.placePit(map, new MapArea(leftmostPitX + x + y, pitVerticalCenter + 3, 1, 1), TemplePitFloorStyle.value);
			PlacementRequest.placeFeature(TempleDurankiUtilities.randomTorchstand()).atLocation(leftmostTorchX + x + y + 1, torchVerticalCenter + 3).applyTo(map.tileReservation, room);
			MapUtil.placePit(map, new MapArea(leftmostPitX + x + y + 2, pitVerticalCenter + 3, 1, 1), TemplePitFloorStyle.value);
			// one more pit after the last torch
			if (i + 1 == horizontalPathLength) {
				MapUtil.placePit(map, new MapArea(leftmostPitX + x + y + 3, pitVerticalCenter + 3, 1, 1), TemplePitFloorStyle.value);				
			}
			x += 3;
		}
		
	}
	
	private void decorateVerticalPath(MapGenContext map, MapRoom room, byte path) {
		// Mirror of decorateHorizontalPath with rows and columns swapped: the rails run down the
		// columns 3 either side of the centre, and the south arm is measured up from the bottom
		// edge.
		int lengthInTiles = 3 * verticalPathLength + 2;
		int northmostTorchY;
		int northmostPitY;
		// find the y position of the north most wall
		if (path == CrossroadsPath.North.getValue()) {
			northmostTorchY = 0;
			northmostPitY = room.mapArea().y1();
		} else {	
			// measure back from the bottom edge of the room
			northmostTorchY = room.size.height - lengthInTiles;
			northmostPitY = room.mapArea().y2() - lengthInTiles;
		}
		int torchHorizontalCenter = room.size.width / 2;
		int pitHorizontalCenter = room.mapArea().x1() + torchHorizontalCenter;

		// if this is a closed door fill in the center of the room path with a pit and return
		if ((paths & path) == 0) {
			MapUtil.placePit(map, new MapArea(pitHorizontalCenter - 3, northmostPitY, 7, lengthInTiles), TemplePitFloorStyle.value);
			return;
		}
		
		// place any greeble pits we want
		MapUtil.placePit(map, new MapArea(pitHorizontalCenter - 3, northmostPitY, 1, 1), TemplePitFloorStyle.value);
		MapUtil.placePit(map, new MapArea(pitHorizontalCenter + 3, northmostPitY, 1, 1), TemplePitFloorStyle.value);
		
		int x = 0;
		int y = 1;
		
		// Same pit, torch, pit stepping as the horizontal arm, at offsets 3i + 1 to 3i + 3 down
		// each rail, with a closing pit after the last torch.
		for (int i = 0; i < verticalPathLength; i++) {
			// left of path
			MapUtil.placePit(map, new MapArea(pitHorizontalCenter - 3, northmostPitY + x + y, 1, 1), TemplePitFloorStyle.value);
			PlacementRequest.placeFeature(TempleDurankiUtilities.randomTorchstand()).atLocation(torchHorizontalCenter - 3, northmostTorchY + x + y + 1).applyTo(map.tileReservation, room);
			MapUtil.placePit(map, new MapArea(pitHorizontalCenter - 3, northmostPitY + x + y + 2, 1, 1), TemplePitFloorStyle.value);
			// one more pit after the last torch
			if (i + 1 == verticalPathLength) {
				MapUtil.placePit(map, new MapArea(pitHorizontalCenter - 3, northmostPitY + x + y + 3, 1, 1), TemplePitFloorStyle.value);				
			}
			// right of path
			MapUtil.placePit(map, new MapArea(pitHorizontalCenter + 3, northmostPitY + x + y, 1, 1), TemplePitFloorStyle.value);
			PlacementRequest.placeFeature(TempleDurankiUtilities.randomTorchstand()).atLocation(torchHorizontalCenter + 3, northmostTorchY + x + y + 1).applyTo(map.tileReservation, room);
			MapUtil.placePit(map, new MapArea(pitHorizontalCenter + 3, northmostPitY + x + y + 2, 1, 1), TemplePitFloorStyle.value);
			// one more pit after the last torch
			if (i + 1 == verticalPathLength) {
				MapUtil.placePit(map, new MapArea(pitHorizontalCenter + 3, northmostPitY + x + y + 3, 1, 1), TemplePitFloorStyle.value);				
			}
			x += 3;
		}
		
	}
	
}
