/*
 * Makes a room into a cave entrance. After the walkway is worked out, it places a stairs_down
 * feature linked to the castle_cave_dungeon dungeon. The stairs go anywhere inside the room's area
 * with one tile of padding, and the tiles they use are reserved in map.tileReservation. The result
 * of the placement is not checked.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.data.dungeons.Dungeon;
import dot.data.dungeons.DungeonBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen4.PlacementRequest2;

import dalrovel.Params;

public class DungeonCave_Room extends RoomDecorator {
	private static final long serialVersionUID = 3404593903573858686L;

	public DungeonCave_Room() {
		super("Cave");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		Dungeon caveDungeon = DungeonBank.instance.get("castle_cave_dungeon");

		PlacementRequest2.placeFeature("stairs_down", caveDungeon)
			.withAreaRestriction(room.mapArea())
			.withPadding(1)
			.applyTo(map)
			.reserveSpace(map.tileReservation);
	}
}
