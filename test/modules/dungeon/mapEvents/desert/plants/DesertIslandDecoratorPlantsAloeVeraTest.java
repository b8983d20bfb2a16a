/*
 * Checks that the aloe vera island decorator places at least one feature on a square island, and
 * that every placed feature is aloe vera. TestFeatures registers 1 by 1 features for "aloe_vera"
 * and one other plant before all tests, and its restore runs after all tests. The test builds its
 * own GameContextService with a tile selection service.
 */
package modules.dungeon.mapEvents.desert.plants;

import dalrovel.map.MapPosition;
import dot.GameContextService;
import dot.mapgen3.MapIsland;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.TestFeatures;
import dot.mapgen3.events.MapGenContext;
import dot.services.tileSelection.TileSelectionService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.*;

class DesertIslandDecoratorPlantsAloeVeraTest {

	private static TestFeatures features;

	@BeforeAll
	static void addFeatures() {
		features = new TestFeatures(1, 1, "aloe_vera", "sunblossom");
	}

	@AfterAll
	static void removeFeatures() {
		features.restore();
	}

	@Test
	void theIslandGetsAloeVera() {
		// The static serviceLocator is saved here and reassigned in the finally block, so this
		// test's service does not reach later tests.
		GameContextService previous = GameContextService.serviceLocator;
		GameContextService service = new GameContextService();
		service.tileSelectionService = new TileSelectionService(service);
		try {
			MapGenContext context = new MapGenContext(20, 20);
			ArrayList<MapPosition> tiles = new ArrayList<>();
			// x and y each run from 5 to 14, giving 100 island tiles well inside the 20 by 20 map.
			for (int x = 5; x < 15; x++)
				for (int y = 5; y < 15; y++)
					tiles.add(new MapPosition(x, y));

			new DesertIslandDecoratorPlantsAloeVera().execute(new MapIsland(tiles), context);

			assertFalse(context.placedFeatures.isEmpty());
			for (PlacedItem placed : context.placedFeatures) {
				assertEquals("aloe_vera", placed.item.key);
			}
		} finally {
			GameContextService.serviceLocator = previous;
		}
	}
}
