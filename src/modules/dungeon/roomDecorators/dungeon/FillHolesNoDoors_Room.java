/*
 * Fills a room with at most one terrain pattern while keeping doorways clear. It builds a vertical
 * bridge, a horizontal bridge and a holes pattern. After working out a walkway with the false
 * flag, it shuffles them and applies the first one whose requirements the room meets.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.roompattern.IRoomPattern;
import dot.mapgen3.roompattern.RoomPatterns;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;

public class FillHolesNoDoors_Room extends RoomDecorator {
	private static final long serialVersionUID = -4639665470368805665L;

	public FillHolesNoDoors_Room() {
		super("FillHolesNoDoors");

		// Set in the constructor so every instance of this decorator carries the door-avoiding
		// flag.
		avoidDoors = true;
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		// The list is rebuilt on every call, so a shuffle from one room never affects the next.
		ArrayList<IRoomPattern> patterns = new ArrayList<>();

		patterns.add(RoomPatterns.PlaceVerticalBridge);
		patterns.add(RoomPatterns.PlaceHorizontalBridge);
		patterns.add(RoomPatterns.PlaceHoles);

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea(), false);

		Utils.shuffle(patterns);
		// At most one pattern runs. If none meets its requirements, the room keeps only the
		// walkway.
		for (IRoomPattern pattern : patterns) {
			if (pattern.meetsRequirements(map, room)) {
				pattern._apply(map, room);
				break;
			}
		}
	}
}
