package modules.dungeon.roomDecorators.sanctum;

import dalrovel.Params;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.TestFeatures;
import dot.mapgen3.events.MapGenContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SanctumBarracks1Test {

	private static TestFeatures features;

	@BeforeAll
	static void addFeatures() {
		features = new TestFeatures(1, 1, "bed_1_north", "bed_1_west", "cooking_station_north", "study_bench_north",
				"workbench_station_north", "brewing_station_north", "cultist_fountain_01");
	}

	@AfterAll
	static void removeFeatures() {
		features.restore();
	}

	@Test
	void theNorthWestBedroomGetsItsBedWhenTheHallwayHasAnEntrance() {
		int bedAreasInBedroom1 = 0;
		for (int run = 0; run < 10; run++) {
			MapGenContext map = new MapGenContext(30, 30);
			MapRoom room = new MapRoom(5, 5, 14, 18);
			for (int x = 0; x < 30; x++)
				for (int y = 0; y < 30; y++)
					map.tileReservation[x][y] = (byte) (room.mapArea().contains(x, y) ? 0 : 3);
			// A hallway meets the room's west side at the hallway row y 8.
			map.tileReservation[4][13] = 0;

			new SanctumBarracks1()._apply(map, room, new Params());

			for (PlacedItem placed : room.features) {
				if (placed.item.key.equals("RandomizedBedArea") && placed.position.x == 7 && placed.position.y == 7) bedAreasInBedroom1++;
			}
		}
		// The bed area is placed at (2, 2) of the room with a chance of 0.9 once bedroom 1 is closed off.
		assertTrue(bedAreasInBedroom1 > 0);
	}
}
