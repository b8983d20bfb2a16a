/*
 * Fills a room with one of three FillRoom patterns: vertical bridge, horizontal bridge or holes.
 * After a walkway is computed with the false flag, the patterns are shuffled and the first whose
 * requirements the room meets is applied. Unlike the no-doors variant, this class keeps its
 * pattern list in a field and does not set avoidDoors.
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

public class FillHoles_Room extends RoomDecorator {
	private static final long serialVersionUID = -1790607137041733567L;
	/**
	 * Built once per instance and shuffled in place on every call, so each call starts from the
	 * order the previous shuffle left behind.
	 */
	private final ArrayList<IRoomPattern> patterns = new ArrayList<>();

	public FillHoles_Room() {
		super("FillHoles");
		patterns.add(RoomPatterns.FillRoom_VerticalBridge);
		patterns.add(RoomPatterns.FillRoom_HorizontalBridge);
		patterns.add(RoomPatterns.FillRoom_Holes);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea(), false);

		Utils.shuffle(patterns);
		// Only the first pattern that qualifies is applied. If none qualifies, nothing beyond the
		// walkway is changed.
		for (IRoomPattern pattern : patterns) {
			if (pattern.meetsRequirements(map, room)) {
				pattern._apply(map, room);
				break;
			}
		}
	}
}
