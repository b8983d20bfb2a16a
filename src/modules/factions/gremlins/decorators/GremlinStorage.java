/*
 * Decorates a gremlin storage room of 10 to 13 tiles on each side. It reserves the door tile and
 * insets the walls, then may dig pits, places a workbench through careful placement, and adds
 * three to seven crates.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapSize;

public class GremlinStorage extends RoomDecorator {

	private static final long serialVersionUID = -6002895492723663635L;

	@Override
	public MapSize getPreferredSize() {			
		return new MapSize(Utils.randInt(10, 13), Utils.randInt(10,13));
	}

	public GremlinStorage() {
		super("gremlin_storage");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();		
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 2);
		MapGenUtil.insetWalls(map, room);		

		placePit(map, room);
		
		MapGenUtil.carefulPlacement(map, room, "gremlin_workbench");

		int count = Utils.randInt(3, 7);
		GremlinDecoratorUtil.placeCrates(map, room, count);
	}	
	
	private void placePit(MapGenContext map, MapRoom room) {
		
		// The pits are skipped whenever roll(0.6) is true; unlike the standard room, there is no
		// size check.
		if (Utils.roll(0.6) == true)
			return;
			 
		// Pits stay two tiles in from the room edge. Two or three are placed, each as a separate
		// random placement.
		MapArea pitArea = room.mapArea().shrink(2);
		byte caveGreenPit = 18;
			
		int pitPlacements = Utils.randInt(2, 3);
		for (int x = 0; x < pitPlacements; x++) {
			MapUtil.placeRandomPit(map, pitArea, caveGreenPit);
		}
		
	}
	
}
