/*
 * Checks that PlaceMountainForestsMapEvent places no big tree when its stump and small tree
 * chances sum to 1, here 0.3 plus 0.7. Spawn and straggler chances are 1, and the height range is
 * 0 to 0 over a flat map. Features are expected, and each placed one is checked against the big
 * tree key.
 */
package modules.dungeon.mapEvents.mountain;

import dalrovel.Params;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.TestFeatures;
import dot.mapgen3.events.MapGenContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PlaceMountainForestsMapEventTest {

	private static TestFeatures features;

	@BeforeAll
	static void addFeatures() {
		features = new TestFeatures(1, 1, "mountain_bigtree_01", "mountain_stump_01", "mountain_smalltree_01");
	}

	@AfterAll
	static void removeFeatures() {
		features.restore();
	}

	@Test
	void stumpAndSmallTreeChancesAddingUpToOneLeaveNoBigTrees() {
		MapGenContext context = new MapGenContext(30, 30);
		// A new byte array is all zeros, so every tile has height 0 and lies within minHeight 0 to
		// maxHeight 0.
		context.heightMap = new byte[30][30];
		PlaceMountainForestsMapEvent event = (PlaceMountainForestsMapEvent) new PlaceMountainForestsMapEvent().create(new Params(
				"spawnChance", 1.0, "stragglerChance", 1.0, "stumpChance", 0.3, "smallTreeChance", 0.7,
				"minHeight", 0, "maxHeight", 0));

		event._execute(null, context);

		assertFalse(context.placedFeatures.isEmpty());
		for (PlacedItem placed : context.placedFeatures) {
			assertNotEquals("mountain_bigtree_01", placed.item.key, "big tree at " + placed.position);
		}
	}
}
