/*
 * Turns land tiles of the context's tile map into mountains, writing floorStyle, floorSubStyle and
 * isBlocked in place so later steps see the result. The first pass mixes the context height map
 * with a simplex noise field. The second pass reads a snapshot of tall-mountain adjacency taken
 * after the first pass. The third visits each tall tile and randomly spreads ordinary mountains
 * onto its neighbours. With shouldSleep set, the passes pause after changes and return early once
 * the inherited quit flag is set.
 */
package dot.loading.loaders.worldmap.steps;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.mapgen3.MapUtil;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.SimplexNoise;
import dalrovel.Utils;
import dalrovel.map.MapArea;

/**
 * Turns land tiles into mountains in three passes: noise plus height map, a pass raising the
 * mountains next to tall ones, then random spreading of ordinary mountains around each tall one.
 */
public class ApplyMountains extends CreateOverworldStep {
	private static final long serialVersionUID = 757117387496318793L;

	@Override
	public String getDescription() {
		return JavaScanner.M("mountains");
	}

	@Override
	public String getKey() {
		return "apply_mountains";
	}

	/**
	 * Only affects pacing: when true, columns or tiles that changed are followed by a short sleep
	 * and a check of quit; when false, nothing pauses and nothing can stop the step partway.
	 */
	private final boolean shouldSleep;

	public ApplyMountains() {
		this.shouldSleep = false;
	}

	public ApplyMountains(boolean shouldSleep) {
		this.shouldSleep = shouldSleep;
	}

	@Override
	public void execute(CreateOverworldContext context) {
		TileMap map = context.map;

		double largeMountainSize = .1;
		double largeMountainRate = .7;

		// A new noise field for each execution, seeded from Utils.randLong, so the mountain layout
		// is not tied to the height map alone.
		SimplexNoise largeMountainNoise = new SimplexNoise(Utils.randLong());
		MapArea area = new MapArea(0, 0, map.width, map.height);
		area.getCenter();

		float[][] heightMap = context.heightMap;

		for (int x = area.x1(); x < area.x2(); x++) {
			boolean didSet = false;

			for (int y = area.y1(); y < area.y2(); y++) {
				// Water is never turned into mountain, and tiles that are already tall, for
				// example from an earlier step, are left exactly as they are.
				if (map.floorStyle[x][y] == FloorStyle.OverworldWater.value
						|| map.floorStyle[x][y] == FloorStyle.OverworldTallMountain.value)
					continue;

				// Skip if water is nearby
				boolean waterIsNearby = MapUtil.terrainIsNearby(FloorStyle.OverworldWater, map, x, y);
				if (waterIsNearby)
					continue;

				// The x coordinate gets an extra factor of 1.25, so the noise frequency is 0.125
				// along x against 0.1 along y, and features stretch about 1.25 times longer along
				// y.
				double largeMountainValue = largeMountainNoise.noise(x * largeMountainSize * 1.25,
						y * largeMountainSize);

				double heightMapWeight = heightMap[x][y] * .3;
				double largeMountainWeight = largeMountainValue * .7;
				// For example, height 0.5 with noise 0.8 gives 0.15 + 0.56 = 0.71, which is tall;
				// with noise 0.65 it gives 0.605, an ordinary mountain with sub-style 28; with
				// noise 0.6 it gives 0.57, an ordinary mountain keeping its sub-style.
				double finalWeight = heightMapWeight + largeMountainWeight;

				if (finalWeight > largeMountainRate) {
					didSet = true;
					map.floorStyle[x][y] = FloorStyle.OverworldTallMountain.value;
					map.isBlocked[x][y] = true;
				} else if (finalWeight > .55) {
					didSet = true;
					map.floorStyle[x][y] = FloorStyle.OverworldMountain.value;

					// Only the band between 0.6 and 0.7 gets sub-style 28; weights between 0.55
					// and 0.6 keep the existing sub-style.
					if (finalWeight > .6)
						map.floorSubStyle[x][y] = 28;
				}
			}

			if (shouldSleep && didSet) {
				Utils.sleep(18);
				if (quit)
					return;
			}
		}

		// Tall mountains are looked up as they stand before this pass, so a tile promoted here
		// does not promote its own neighbours in turn.
		boolean[][] tallMountainIsNearby = new boolean[map.width][map.height];
		for (int x = area.x1(); x < area.x2(); x++)
			for (int y = area.y1(); y < area.y2(); y++)
				tallMountainIsNearby[x][y] = MapUtil.terrainIsNearby(FloorStyle.OverworldTallMountain, map, x, y);

		for (int x = area.x1(); x < area.x2(); x++) {
			boolean didSet = false;

			for (int y = area.y1(); y < area.y2(); y++) {
				// Only ordinary mountains are promoted here, whether they were set by the first
				// pass or were already on the map; plain land next to tall peaks is handled by the
				// third pass.
				if (map.floorStyle[x][y] != FloorStyle.OverworldMountain.value)
					continue;

				// Skip if no tall mountain is nearby
				boolean mountainIsNearby = tallMountainIsNearby[x][y];
				if (!mountainIsNearby)
					continue;

				didSet = true;
				map.floorStyle[x][y] = FloorStyle.OverworldTallMountain.value;
				map.isBlocked[x][y] = true;
			}

			if (shouldSleep && didSet) {
				Utils.sleep(24);
				if (quit)
					return;
			}
		}

		// The third pass has no sleep or quit check of its own; pausing happens inside
		// applyMountainsNearby for each neighbour it sets.
		for (int x = area.x1(); x < area.x2(); x++) {
			for (int y = area.y1(); y < area.y2(); y++) {
				if (map.floorStyle[x][y] != FloorStyle.OverworldTallMountain.value)
					continue;

				applyMountainsNearby(map, x, y);
			}
		}
	}

	/**
	 * Visits the eight neighbours of a tall tile, skipping tiles off the map, water and tall
	 * tiles. Orthogonal neighbours convert with chance 0.75 and diagonal ones with 0.4. isBlocked
	 * is not set here, and unlike the first pass, tiles next to water can be converted.
	 */
	private void applyMountainsNearby(TileMap map, int x, int y) {
		for (int x2 = -1; x2 <= 1; x2++) {
			boolean didSet = false;

			for (int y2 = -1; y2 <= 1; y2++) {
				if (x2 == 0 && y2 == 0)
					continue;

				int xReal = x + x2;
				if (xReal < 0 || xReal >= map.width)
					continue;

				int yReal = y + y2;
				if (yReal < 0 || yReal >= map.height)
					continue;

				if (map.floorStyle[xReal][yReal] == FloorStyle.OverworldWater.value
						|| map.floorStyle[xReal][yReal] == FloorStyle.OverworldTallMountain.value)
					continue;

				double roll = .4;
				if (x2 == 0 || y2 == 0)
					roll = .75;

				if (!Utils.roll(roll))
					continue;

				didSet = true;
				map.floorStyle[xReal][yReal] = FloorStyle.OverworldMountain.value;

				// An existing ordinary mountain may be set again and rolls again for sub-style 28,
				// independently of the conversion roll.
				if (Utils.roll(.4))
					map.floorSubStyle[xReal][yReal] = 28;

				if (shouldSleep && didSet) {
					Utils.sleep(4);
					if (quit)
						return;
				}
			}
		}
	}
}
