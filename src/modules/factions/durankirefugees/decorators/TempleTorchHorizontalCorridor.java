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

/**
 * A corridor edged by full rows of pits, each with an inner row alternating two pits and a torch
 * stand.
 */
public class TempleTorchHorizontalCorridor extends RoomDecorator {

	private static final long serialVersionUID = 2823301539069586151L;

	private int minWidth = 2;
	
	private int maxWidth = 4;
	
	// you may or may not have a creature placed, use null if you want no creatures to be placed
	String[][] optionalCreatures = null;
	
	public TempleTorchHorizontalCorridor() {
		super("temple_torch_horizontal_corridor");
		this.allowEnemySpawns = false;
	}

	public TempleTorchHorizontalCorridor(String key, int minWidth, int maxWidth, String[][] optionalCreatures) {
		super(key);
		this.allowEnemySpawns = false;
		this.minWidth = minWidth;
		this.maxWidth = maxWidth;
		this.optionalCreatures = optionalCreatures;
	}

	@Override
	public MapSize getPreferredSize() {
		// This counts 3-tile segments; width 3 gives an 11-tile corridor.
		int width = TempleDurankiUtilities.randomDimension(this.minWidth, this.maxWidth);
		int height = 7;
		// 1/2 chance we want a wide room
		int d6 = Utils.randInt(1, 6);
		if (d6 > 3) {
			height = 9;
		}
		// The extra 2 tiles make each inner row end in two pits.
		return new MapSize(3 * width + 2, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());
		
		int x1 = room.mapArea().x1(); 
		int y1 = room.mapArea().y1();
		int width = room.size.width;
		
		// lay down the top row of pits
		MapUtil.placePit(map, new MapArea (x1, y1, width, 1), TemplePitFloorStyle.value);
		// second row: two pits, then a torch stand, repeating
		int topRun = 0;
		// For width 11, torches land at 2, 5 and 8, and pits fill the rest.
		for (int i = 0; i < width; i++) {
			if (topRun < 2) {
				MapUtil.placePit(map, new MapArea (x1 + i, y1 + 1, 1, 1), TemplePitFloorStyle.value);
				topRun++;
				continue;
			}
			// if we get this far, we need to lay down some torch stands
			PlacementRequest.placeFeature("torchstand").atLocation(i, 1).applyTo(map.tileReservation, room);
			topRun = 0;
		}
		
		// lay down the bottom row of pits
		int y2 = room.mapArea().y2();
		MapUtil.placePit(map, new MapArea (x1, y2 - 1, width, 1), TemplePitFloorStyle.value);
		// same pattern for the row above the bottom
		int bottomRun = 0;
		for (int i = 0; i < width; i++) {
			if (bottomRun < 2) {
				MapUtil.placePit(map, new MapArea (x1 + i, y2 - 2, 1, 1), TemplePitFloorStyle.value);
				bottomRun++;
				continue;
			}
			// if we get this far, we need to lay down some torch stands
			PlacementRequest.placeFeature("torchstand").atLocation(i, room.size.height - 2).applyTo(map.tileReservation, room);
			bottomRun = 0;
		}
		
		// check for nullness and bail on creature placement
		if (optionalCreatures == null) {
			return;
		}
		// pick one creature group at random
		int creatureGroup = Utils.randInt(0, optionalCreatures.length - 1);
		for (int i = 0; i < optionalCreatures[creatureGroup].length; i++) {
			PlacementRequest.placeCreature(optionalCreatures[creatureGroup][i]).withAreaRestriction(room).withWanderArea(room).applyTo(map, room);
		}
		
	}

}
