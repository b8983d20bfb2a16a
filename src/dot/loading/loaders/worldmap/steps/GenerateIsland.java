/*
 * Builds a 500 by 500 overworld map and shapes its landmass. execute allocates the tile map and
 * the per-tile height, faction, region and road arrays on the shared context. createIslandShape
 * then marks each tile as blocked water or open plains from distance-weighted simplex noise, and
 * flattens heights to 0 for sea and 0.1 for land. addSmallMountains then adds noise relief to land
 * only. The quit flag is checked between the passes and inside the optional transparency
 * animation, so the step can stop early.
 */
package dot.loading.loaders.worldmap.steps;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.SimplexNoise;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class GenerateIsland extends CreateOverworldStep {
	private static final long serialVersionUID = 4752144205527490856L;
	
	/**
	 * When true, createIslandShape ramps context.transparency from 0.1 to 1, sleeping 1 ms per
	 * step, before its height pass.
	 */
	private final boolean shouldSleep;
	
	@Override
	public String getDescription() {
		return JavaScanner.M("world shape");
	}

	@Override
	public String getKey() {
		return "generate_island";
	}
	
	public GenerateIsland() {
		shouldSleep = false;
	}
	
	public GenerateIsland(boolean shouldSleep) {
		this.shouldSleep = shouldSleep;
	}

	@Override
	public void execute(CreateOverworldContext context) {
		TileMap map = new TileMap(500, 500);
		context.heightMap = new float[map.width][map.height];
		context.factionTerritory = new byte[map.width][map.height];
		context.regionTerritory = new byte[map.width][map.height];
		context.isRoad = new boolean[map.width][map.height];
		context.map = map;
		
		createIslandShape(context);
		if (quit) {
			return;
		}
		addSmallMountains(context);
	}

	private void addSmallMountains(CreateOverworldContext context) {
		TileMap map = context.map;
		SimplexNoise noise2 = new SimplexNoise(Utils.randLong());
		SimplexNoise noise3 = new SimplexNoise(Utils.randLong());
		
		MapArea area = new MapArea(0, 0, map.width, map.height);
		
		for (int x = area.x1(); x < area.x2(); x++) {
			boolean didSet = false;
			for (int y = area.y1(); y < area.y2(); y++) {
				// Sea tiles were set to 0 and are skipped; land tiles arrive here at exactly 0.1.
				if (context.heightMap[x][y] < 0.1f) {
					continue;
				}
				
				// Each noise value is rescaled from -1..1 to 0..1 and weighted 0.4, so a land tile
				// gains between 0 and 0.8.
				double outNoise2 = (noise2.noise(x * 0.05, y * 0.05) + 1) / 2;
				double outNoise3 = (noise3.noise(x * 0.2, y * 0.2) + 1) / 2;
				
				double outNoise = 0;
				outNoise += outNoise2 * 0.4;
				outNoise += outNoise3 * 0.4;
				
				context.heightMap[x][y] += outNoise;
			}
		}
	}

	private void createIslandShape(CreateOverworldContext context) {
		TileMap map = context.map;
		SimplexNoise noise = new SimplexNoise(Utils.randLong());
		SimplexNoise noise2 = new SimplexNoise(Utils.randLong());
		SimplexNoise noise3 = new SimplexNoise(Utils.randLong());
		
		MapArea area = new MapArea(0, 0, map.width, map.height);
		MapPosition center = area.getCenter();
		
		double continentWeighting = 0.72;
		double mediumVariationWeighting = 0.22;
		double smallVariationWeighting = 0.06;
		
		float min = Float.MAX_VALUE;
		float max = Float.MIN_VALUE;
		
		int islandSizeIncrease = 30;
		int stretchIslandLeftRightAmount = 18;
		
		for (int x = area.x1(); x < area.x2(); x++) {
			boolean didSet = false;
			for (int y = area.y1(); y < area.y2(); y++) {
				map.floorStyle[x][y] = FloorStyle.OverworldWater.value;
				map.isBlocked[x][y] = true;
				
				// Horizontal distance is shortened by 18 and floored at 1, which stretches the
				// island sideways. A tile 48 columns right of centre on the centre row gives 30
				// squared, so its weightedDistance is 30.
				double xDistance = Math.pow(Math.max(1, Math.abs(center.x - x) - stretchIslandLeftRightAmount), 2);
				double yDistance = Math.pow(center.y - y, 2);
				double weightedDistance = Math.sqrt(xDistance + yDistance);
				double offDistance = Math.max(weightedDistance - islandSizeIncrease, 0);
				double offset = 0.04 * Math.pow(offDistance, 1.06);
				double compare = -0.6;
				
				// compare is the land threshold. At weightedDistance 10 it is -0.6 - 20*0.09 =
				// -2.4, which is below noise in the usual -1..1 range, so the core becomes land.
				// At 82 it is -0.6 + 52*0.06 = 2.52, and the offset of about 2.6 pulls the noise
				// further down, so the tile stays water.
				if (weightedDistance < islandSizeIncrease) {
					compare -= (islandSizeIncrease - weightedDistance) * 0.09;
				}
				else {
					compare -= (islandSizeIncrease - weightedDistance) * 0.06;
				}
				
				double outNoise1 = noise.noise(x * 0.012, y * 0.012);
				outNoise1 -= offset;
				double outNoise2 = noise2.noise(x * 0.05, y * 0.05);
				double outNoise3 = noise3.noise(x * 0.2, y * 0.2);
				
				double outNoise = 0;
				
				outNoise += outNoise1 * continentWeighting;
				outNoise += outNoise2 * mediumVariationWeighting;
				outNoise += outNoise3 * smallVariationWeighting;
				
				context.heightMap[x][y] = (float) outNoise;
				
				if (outNoise < min) {
					min = (float) outNoise;
				}
				if (outNoise > max) {
					max = (float) outNoise;
				}
				
				if (outNoise > compare) {
					map.floorStyle[x][y] = FloorStyle.OverworldPlains.value;
					map.isBlocked[x][y] = false;
				}
			}
		}
		
		// The step size is 0.0005 below 0.18, 0.0009 up to 0.3 and 0.0014 after that, which takes
		// about 790 sleeps. A quit returns with the raw heights left in place.
		if (shouldSleep) {
			context.transparency = 0.1;
			while (context.transparency < 1) {
				double newT = context.transparency;
				newT += 0.0005;
				if (newT > 0.18) {
					newT += 0.0004;
				}
				if (newT > 0.3) {
					newT += 0.0005;
				}
				
				if (newT > 1) {
					newT = 1;
				}
				
				context.transparency = newT;
				
				Utils.sleep(1);
				if (quit) {
					return;
				}
			}
		}
		
		float mountainCap = 0;
		
		// add back land height values on top of the sea level
		for (int x = area.x1(); x < area.x2(); x++) {
			for (int y = area.y1(); y < area.y2(); y++) {
				// Sea here means raw noise at or below -0.5, a test separate from the compare that
				// set floorStyle. With mountainCap at 0, every land tile gets exactly 0.1.
				float original = context.heightMap[x][y];
				context.heightMap[x][y] += 0.5f;

				if (context.heightMap[x][y] <= 0) {
					context.heightMap[x][y] = 0;
				}
				else {
					float addAmount = (original / max) * mountainCap;
					context.heightMap[x][y] = 0.1f + addAmount;
				}
			}
		}
	}
}
