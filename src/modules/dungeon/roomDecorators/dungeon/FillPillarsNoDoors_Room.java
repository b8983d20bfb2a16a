/*
 * Fills a room with pillars while keeping doorways clear. After the walkway is set,
 * RoomTransformations places the pillars. Then one or two edge tables may be added, and separately
 * an edge barrel. Tables are always tried before the barrel, so the barrel gets whatever edge
 * space remains.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.mapgen3.MapRoom;
import dot.mapgen3.RoomTransformations;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.roompattern.RoomPatterns;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class FillPillarsNoDoors_Room extends RoomDecorator {
	private static final long serialVersionUID = 4451597519696295369L;

	public FillPillarsNoDoors_Room() {
		super("FillPillarsNoDoors");

		avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize() {
		// Each call draws a new size, so two requests for the preferred size can differ.
		return new MapSize(Utils.randInt(7, 12), Utils.randInt(6, 8));
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea(), false);

		RoomTransformations.placePillars(map, room);

		// Only when this roll passes are tables placed; the count then comes from Utils.randInt(1,
		// 2).
		if (Utils.roll(0.75)) {
			int tables = Utils.randInt(1, 2);

			for (int x = 0; x < tables; x++)
				RoomPatterns.PlaceEdgeTable._apply(map, room);
		}

		// This roll is independent of the table roll, so a room can get tables, a barrel, both or
		// neither.
		if (Utils.roll(0.4))
			RoomPatterns.PlaceEdgeBarrel._apply(map, room);
	}
}
