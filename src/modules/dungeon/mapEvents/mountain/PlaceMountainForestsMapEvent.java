/*
 * Scatters stumps, small trees and big trees over the map, one pass per height level. create
 * copies tuning values from Params into a new instance. _execute then builds a fresh noise mask
 * for each level and rolls every inner tile of exactly that height, with higher odds inside the
 * mask, adding features through the shared MapGenContext.
 */
package modules.dungeon.mapEvents.mountain;

import dot.GameContextService;
import dot.mapgen3.Feature;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.SimplexNoise;
import dalrovel.Utils;

/**
 * Places stumps, small trees and big trees on each height level from minHeight to maxHeight, with
 * a separate forest pattern per level.
 */
public class PlaceMountainForestsMapEvent extends MapgenEvent{
	private static final long serialVersionUID = 2209734820275552823L;
	private double spawnChance;
	private double stragglerChance;
	private double clumpReduction;
	private double clumpSize;
	private double stumpChance;
	private double smallTreeChance;
	private int maxHeight;
	private int minHeight;

	public PlaceMountainForestsMapEvent(){
		super("place_mountain_forests");
	}

	@Override
	public MapgenEvent create(Params params){
		PlaceMountainForestsMapEvent mapgenEvent = new PlaceMountainForestsMapEvent();
		mapgenEvent.clumpReduction = params.getDouble("clumpReduction", 0.1);
		mapgenEvent.clumpSize = params.getDouble("clumpSize", 0.07);
		mapgenEvent.spawnChance = params.getDouble("spawnChance", 0.15);
		mapgenEvent.stragglerChance = params.getDouble("stragglerChance", 0.05);
		mapgenEvent.stumpChance = params.getDouble("stumpChance", 0.05);
		mapgenEvent.smallTreeChance = params.getDouble("smallTreeChance", 0.35);
		mapgenEvent.maxHeight = params.getInt("maxHeight", 4);
		mapgenEvent.minHeight = params.getInt("minHeight", 0);
		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context){
		Feature tree = Feature.get("mountain_bigtree_01");
		Feature stump = Feature.get("mountain_stump_01");
		Feature smallTree = Feature.get("mountain_smalltree_01");

		// Each height level gets its own noise pattern
		for(byte height = (byte) minHeight; height <= maxHeight; height++){
			boolean[][] isHeavilyForested = determineForestAreas(context);
			// Both loops start at 1 and stop one short of each edge, so border tiles never get a
			// feature.
			for(int y = 1; y < context.height - 1; y++){
				for(int x = 1; x < context.width - 1; x++){
					// Only tiles at exactly the current height are handled in this pass.
					if(context.heightMap[x][y] != height){continue;}
					// Inside a patch the chance is spawnChance plus stragglerChance. The defaults
					// give 20% inside and 5% outside.
					if(isHeavilyForested[x][y] ? Utils.roll(spawnChance + stragglerChance) : Utils.roll(stragglerChance)){
						// If the context reports a reserved tile within area 1, this candidate is
						// dropped and not retried.
						boolean itemNearby = context.isReservedTileInArea(x, y, 1);
						if(!itemNearby){
							double roll = Utils.randDouble();
							if(roll < stumpChance){
								context.tryAdd(stump, x, y);
							}else if((roll -= stumpChance) < smallTreeChance){
								context.tryAdd(smallTree, x, y);
							}else{
								// With defaults a big tree is added for 30% of rolls and nothing
								// for the other 30%.
								if(Utils.randBoolean()){
									context.tryAdd(tree, x, y);
								}
							}
						}
					}

				}
			}
		}
	}

	public boolean[][] determineForestAreas(MapGenContext context){
		boolean[][] isHeavilyForested = new boolean[context.width][context.height];
		SimplexNoise noise = new SimplexNoise(Utils.randLong());
		// Tiles whose noise exceeds clumpReduction count as forested, so raising it shrinks the
		// patches.
		double compare = clumpReduction;

		for(int y = 0; y < context.height; y++){
			for(int x = 0; x < context.width; x++){
				// clumpSize scales the coordinates, so a smaller value stretches the noise into
				// larger patches.
				double value = noise.noise(x * clumpSize, y * clumpSize);
				if(value > compare){
					isHeavilyForested[x][y] = true;
				}
			}
		}
		return isHeavilyForested;
	}
}
