package modules.dungeon.mapEvents;

import dalrovel.Params;
import dalrovel.Utils;
import dot.mapgen3.TestFeatures;
import dot.mapgen3.events.MapGenContext;
import org.junit.jupiter.api.Test;

import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.*;

class PlaceCliffsMapEventTest {

	// A seed whose mountain map keeps a height 3 area after the small pockets are removed.
	private static final long SEED = 8;

	@Test
	void mountainCliffsRiseToTheMountainStepsTopHeight() {
		TestFeatures features = new TestFeatures(1, 1, IntStream.range(1, 128).mapToObj(i -> "cliff_" + i).toArray(String[]::new));
		MapGenContext context = new MapGenContext(160, 160);
		Utils.setSeed(SEED);
		try {
			((PlaceCliffsMapEvent) new PlaceCliffsMapEvent().create(new Params("cliffType", "mountain")))._execute(null, context);
		} finally {
			features.restore();
		}

		// The desert step stops at height 2; only the mountain step reaches 3.
		int highest = 0;
		for (byte[] column : context.heightMap) {
			for (byte height : column) {
				highest = Math.max(highest, height);
			}
		}
		assertEquals(3, highest);
	}
}
