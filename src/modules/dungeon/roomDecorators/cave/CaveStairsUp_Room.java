/*
 * Places the level's up stairs in a cave room whose constructor disables enemy spawns and traps.
 * The reserved edge tiles are cleared to None while placing and written back as Reserved last.
 * main_stairs_up is tried four times with shrinking padding, each try running only if the previous
 * one failed, and a mermo_ladder_up is the final fallback. A 3-3-3 surrounding area is reserved
 * around the result.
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

public class CaveStairsUp_Room extends RoomDecorator {

	private static final long serialVersionUID = 6544946634781384512L;

	public CaveStairsUp_Room() {
		super("stairsup_cave");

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

		// The tries loosen in this order: padding 1 all round, then south plus east 1, then south
		// 1 only, then no padding.
		PlacementRequestResult result = PlacementRequest2.placeFeature("main_stairs_up")
				.withPadding(1)
				.withAreaRestriction(roomArea)
				.applyTo(map)
				.reserveSpace(map.tileReservation);

		if (result.isSuccess == false) {
			// fall back
			result = PlacementRequest2.placeFeature("main_stairs_up")
					.withAreaRestriction(roomArea)
					.withSouthPadding(1)
					.withEastPadding(1)
					.applyTo(map)
					.reserveSpace(map.tileReservation);
		}

		if (result.isSuccess == false) {
			// fall back
			result = PlacementRequest2.placeFeature("main_stairs_up")
					.withAreaRestriction(roomArea)
					.withSouthPadding(1)
					.applyTo(map)
					.reserveSpace(map.tileReservation);
		}

		if (result.isSuccess == false) {
			// fall back
			result = PlacementRequest2.placeFeature("main_stairs_up")
					.withAreaRestriction(roomArea)
					.applyTo(map)
					.reserveSpace(map.tileReservation);
		}

		// Reached only when all four main_stairs_up attempts have failed.
		if (result.isSuccess == false) {
			Logger.warning("WARNING - failed to place stairs up. Trying fallback.");
			result = PlacementRequest2.placeFeature("mermo_ladder_up")
					.withAreaRestriction(roomArea)
					.applyTo(map)
					.reserveSpace(map.tileReservation);

			if (result.isSuccess == false) {
				Logger.warning("WARNING - absolutely failed to place stairs up!");
			}
		}

		// Runs before the restore loop, which always writes Reserved last over the saved edge
		// tiles.
		MapUtil.reserveSurroundingArea(map, result, 3, 3, 3);

		for (MapPosition reserveTile : reservedTiles) {
			map.tileReservation[reserveTile.x][reserveTile.y] = ReserveTileType.Reserved;
		}
	}

}
