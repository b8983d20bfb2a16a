/*
 * Places the level's down stairs in a cave room whose constructor disables enemy spawns and traps.
 * Reserved edge tiles from MapUtil.getReserveTiles are set to None for the duration, so the stairs
 * may use them, and are set back to Reserved at the very end. Placement tries main_stairs_down
 * with north padding, then without padding, then an escape_ladder_down, and a 3-3-3 surrounding
 * area is reserved around the result.
 */
package modules.dungeon.roomDecorators.cave;

import dot.Logger;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen3.ReserveTileType;
import dot.mapgen4.PlacementRequest2;
import dot.mapgen4.PlacementRequestResult;

import dalrovel.Params;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class CaveStairsDown_Room extends RoomDecorator {

	private static final long serialVersionUID = 3892188315678723062L;

	public CaveStairsDown_Room() {
		super("stairsdown_cave");
		this.allowEnemySpawns = false;
		this.allowTraps = false;
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		
		// temporarily free the reserved edge tiles while the stairs are placed
		ArrayList<MapPosition> reservedTiles = MapUtil.getReserveTiles(map, room);
		for (MapPosition reserveTile : reservedTiles) {
			map.tileReservation[reserveTile.x][reserveTile.y] = ReserveTileType.None;
		}
		
		MapArea roomArea = room.mapArea();

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, roomArea);

		PlacementRequestResult result = PlacementRequest2.placeFeature("main_stairs_down")
				.withNorthPadding(1)
				.withAreaRestriction(roomArea)
				.applyTo(map)
				.reserveSpace(map.tileReservation);

		if (result.isSuccess == false) {
			// fall back
			result = PlacementRequest2.placeFeature("main_stairs_down")
					.withAreaRestriction(roomArea)
					.applyTo(map)
					.reserveSpace(map.tileReservation);
		}

		// Reached only after both main_stairs_down attempts failed; the ladder is a different
		// feature and gets no padding.
		if (result.isSuccess == false) {
			Logger.information("WARNING - failed to place stairs down. Trying fallback.");
			result = PlacementRequest2.placeFeature("escape_ladder_down")
					.withAreaRestriction(roomArea)
					.applyTo(map)
					.reserveSpace(map.tileReservation);

			if (result.isSuccess == false) {
				Logger.warning("WARNING - absolutely failed to place stairs down!");
			}
		}

		// This reservation happens before the restore loop, so the loop is the last write to the
		// saved edge tiles.
		MapUtil.reserveSurroundingArea(map, result, 3, 3, 3);
		
		for (MapPosition reserveTile : reservedTiles) {
			map.tileReservation[reserveTile.x][reserveTile.y] = ReserveTileType.Reserved;
		}
	}
}
