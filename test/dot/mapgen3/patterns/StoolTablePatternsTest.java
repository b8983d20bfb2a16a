/*
 * Checks that the stool-and-table patterns keep every stool inside the pattern's bounds and off
 * the table. The features the patterns name are put into the feature bank once before the tests
 * and taken out after them. Because a pattern picks its layout at random, each check builds it
 * many times and only inspects the runs that placed the table of the width under test.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.PlacedItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.*;

class StoolTablePatternsTest {

	/**
	 * The ttest prefix keeps these keys apart from real feature keys in the shared bank.
	 */
	private static final String[] KEYS = {"ttest_picnictable2x3_1", "ttest_table3x1_1", "ttest_table3x1_2",
			"ttest_picnictable4x2_1", "ttest_table2x3_1", "ttest_stool"};

	@BeforeAll
	static void addFeatures() {
		// The sizes match KEYS by index: for example the picnic table at index 0 is 2x3, and the
		// stool at index 5 is 1x1.
		int[][] sizes = {{2, 3}, {3, 1}, {3, 1}, {4, 2}, {2, 3}, {1, 1}};
		for (int i = 0; i < KEYS.length; i++) {
			FeatureBank.instance.put(KEYS[i], new Feature("ttest", null, KEYS[i], sizes[i][0], sizes[i][1]));
		}
	}

	/**
	 * The bank is a shared instance, so the test features are removed again to keep them out of
	 * other tests.
	 */
	@AfterAll
	static void removeFeatures() {
		for (String key : KEYS) FeatureBank.instance.remove(key);
	}

	@Test
	void tables4StoolsSitInsideThe5x3PatternAndOffTheTable() {
		// Tables4 uses the 3x1 tables, so runs whose first feature has width 3 are the ones with
		// stools.
		assertStoolsInsideAndOffTheTable(() -> new Tables4_Stool_Placeable_FeaturePattern("ttest", "ttest_stool"), 3);
	}

	@Test
	void tables6StoolsSitInsideThe4x5PatternAndOffTheTable() {
		// Tables6 uses the 2x3 table, so width 2 picks out its stool runs.
		assertStoolsInsideAndOffTheTable(() -> new Tables6_Stool_Placeable_FeaturePattern("ttest", "ttest_stool"), 2);
	}

	/** The stools follow a table of tableWidth; the other roll places picnic tables and no stools. */
	private static void assertStoolsInsideAndOffTheTable(Supplier<PlaceableFeaturePattern> create, int tableWidth) {
		// Fifty builds, so that the random roll is very likely to place stools at least once.
		for (int run = 0; run < 50; run++) {
			PlaceableFeaturePattern pattern = create.get();
			PlacedItem table = pattern.features.get(0);
			// A run that placed picnic tables has no stools to check and is skipped.
			if (table.item.width != tableWidth) continue;
			int tx = table.position.x, ty = table.position.y;
			// The first placed item is the table and every later one is a stool.
			for (PlacedItem stool : pattern.features.subList(1, pattern.features.size())) {
				int x = stool.position.x, y = stool.position.y;
				// Positions are relative to the pattern, so they must fall within 0 to width-1 and
				// 0 to height-1.
				assertTrue(x >= 0 && x < pattern.width && y >= 0 && y < pattern.height, "stool inside the pattern: " + stool.position);
				// A stool fails if it lands inside the table's rectangle, from tx to tx + width -
				// 1 and from ty to ty + height - 1.
				assertFalse(x >= tx && x < tx + table.item.width && y >= ty && y < ty + table.item.height, "stool off the table: " + stool.position);
			}
		}
	}
}
