/*
 * Decorates a wide gremlin meeting hall with enemy spawns turned off. It keeps the door approach
 * clear, insets the walls, and places stairs down, three to four torches, and five tables each
 * surrounded by benches. It then adds three set monsters at random valid spawn spots. The stairs
 * helper falls back through looser placements and then an escape ladder, logging warnings along
 * the way.
 */
package modules.factions.gremlins.decorators;

import dot.Logger;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.PlacementRequestSimpleResult;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class GremlinLargeMeeting extends RoomDecorator {
	private static final long serialVersionUID = 8058757297887085586L;

	public GremlinLargeMeeting() {
		super("gremlin_large_meeting");
		// Turns off the decorator's general enemy spawning; the three monsters are added
		// explicitly at the end of _apply instead.
		allowEnemySpawns = false;
	}

	@Override
	public MapSize getPreferredSize() {
		int width = Utils.randInt(24, 28);
		int height = Utils.randInt(10, 11);
		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		// set a door buffer (keeps the room entrance empty)
		RoomWalkwayCalculator roomWalkwayCalculator;
		roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 2);

		MapGenUtil.insetWalls(map, room);

		placeStairs(map, room);

		// place 3-4 torches
		PlacementRequest.placeFeature("gremlin_torch").atLocation(PlacementLocation.Center).withPadding(1).placeMany(3, 4).applyTo(
				map.tileReservation, room);

		// place several tables

		int i = 0;
		int tableCount = Utils.randInt(5, 7);
		tableCount = 5;
		for (i = 0; i < tableCount; ++i) {
			PlacementRequestSimpleResult result;
			result = PlacementRequest.placeFeature("gremlin_table").atLocation(PlacementLocation.Center).withPadding(2).applyToWithResult(
					map.tileReservation, room);
			// The table's room-local position is the anchor that PlaceSurroundingBenches uses to
			// lay out benches around it.
			MapPosition position = result.localPosition;

			GremlinDecoratorUtil.PlaceSurroundingBenches(map, room, position, 2, 1, 1);

		}

		ArrayList<MapPosition> validSpots;
		validSpots = map.getValidSpawnSpots(room.mapArea());
		// randomItemAndRemove takes each spot out of the list, so no two of the three monsters
		// share a tile.
		room.addMonster("vile_gremlin", Utils.randomItemAndRemove(validSpots));
		room.addMonster("vile_gremlin", Utils.randomItemAndRemove(validSpots));
		room.addMonster("gremlin_brute", Utils.randomItemAndRemove(validSpots));

	}

	/**
	 * Tries progressively looser placements and returns on the first success: centered in the east
	 * 10 columns with padding 1, then anywhere with padding 1, then with no padding, and finally
	 * an escape ladder instead of stairs.
	 */
	private void placeStairs(MapGenContext map, MapRoom room) {
		boolean isSuccess;

		MapArea rightHalf = room.mapArea();
		rightHalf.size.width = 10;
		// Limits the first attempt to the last 10 columns; for example, x2 = 40 gives columns 30
		// to 39.
		rightHalf.position.x = (int) room.x2() - 10;
		isSuccess = PlacementRequest.placeFeature("main_stairs_down").atLocation(PlacementLocation.Center).withAreaRestriction(
				rightHalf).withPadding(1).applyTo(map.tileReservation, room);

		if (isSuccess)
			return;

		isSuccess = PlacementRequest.placeFeature("main_stairs_down").atLocation(PlacementLocation.Center).withPadding(1).applyTo(
				map.tileReservation, room);

		if (isSuccess)
			return;

		isSuccess = PlacementRequest.placeFeature("main_stairs_down").atLocation(PlacementLocation.Center).withPadding(0).applyTo(
				map.tileReservation, room);

		if (isSuccess)
			return;

		Logger.warning("WARNING - failed to place stairs down. Trying fallback.");

		isSuccess = PlacementRequest.placeFeature("escape_ladder_down").atLocation(PlacementLocation.Center).withPadding(0).applyTo(
				map.tileReservation, room);

		if (isSuccess)
			return;

		// Reached only when all four attempts fail, so this method has placed neither stairs nor a
		// ladder.
		Logger.warning("WARNING - absolutely failed to place stairs down!");

	}

}
