/*
 * Decorates a small hallway whose width and height each come from randInt(4, 7). After reserving
 * the door tile, it may call placePillar with 2, 2. It then makes up to two rounds of barrel
 * placement through the inherited addNorthEastWestSouth.
 */
package modules.factions.blackwoodmarauders.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.RoomTransformations;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class BlackwoodMaraudersHallway extends RoomDecorator {
	private static final long serialVersionUID = 8058757297887085586L;

	public BlackwoodMaraudersHallway() {
		super("blackwood_marauders_hallway");
		avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize() {
		var width = Utils.randInt(4, 7);
		var height = Utils.randInt(4, 7);
		return new MapSize(width,height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		var roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

		
		if (Utils.roll(0.9)){
			RoomTransformations.placePillar(map, room, 2, 2);
		}
		
		// The 0.4 and 0.2 barrel rolls are independent, so a hallway can get zero, one or two
		// barrel rounds.
		if (Utils.roll(0.4)){
			addNorthEastWestSouth(map, room, "barrel", "barrel");
		}

				
		if (Utils.roll(0.2)){
			addNorthEastWestSouth(map, room, "barrel", "barrel");
		}
	}
}
