/*
 * Defines a plain hallway room that asks for a small random size and only computes a walkway, with
 * no furniture placed.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class Hallway_Room extends RoomDecorator {
	private static final long serialVersionUID = 8058757297887085586L;

	public Hallway_Room() {
		super("Hallway");
	}
	
	@Override
	public MapSize getPreferredSize() {
		// Width and height are drawn on their own, so the room need not be square.
		int width = Utils.randInt(6, 9);
		int height = Utils.randInt(6, 9);
		
		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());
	}
	
}
