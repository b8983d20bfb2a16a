/*
 * Checks that StairsUp_Room, applied to a fully reserved room, leaves the reservation of tiles
 * outside the room unchanged. Tiles inside room.mapArea() are marked 2 and all others 3. Corners
 * (0, 0) and (19, 19) lie outside the room and must still read 3.
 */
package modules.dungeon.roomDecorators.dungeon;

import dalrovel.Params;
import dot.mapgen3.MapRoom;
import dot.mapgen3.TestFeatures;
import dot.mapgen3.events.MapGenContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class StairsUp_RoomTest {

	private static TestFeatures features;

	@BeforeAll
	static void addFeatures() {
		// Both stair keys are registered as 2 by 2 features.
		features = new TestFeatures(2, 2, "main_stairs_up", "mermo_ladder_up");
	}

	@AfterAll
	static void removeFeatures() {
		features.restore();
	}

	@Test
	void aCrowdedRoomKeepsTheWallsOutsideIt() {
		MapGenContext map = new MapGenContext(20, 20);
		MapRoom room = new MapRoom(5, 5, 8, 8);
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 20; y++)
				map.tileReservation[x][y] = (byte) (room.mapArea().contains(x, y) ? 2 : 3);

		new StairsUp_Room()._apply(map, room, new Params());

		assertEquals(3, map.tileReservation[0][0]);
		assertEquals(3, map.tileReservation[19][19]);
	}
}
