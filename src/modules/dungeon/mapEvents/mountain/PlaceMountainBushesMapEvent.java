/*
 * Scatters two shrub kinds over a mountain map, densely inside noise-picked patches and sparsely
 * elsewhere. create reads four tuning values from params. _execute gets the patch mask from
 * determineForestAreas, then rolls once per interior cell. It places a randomly chosen shrub only
 * when no reserved tile lies within distance 1.
 */
package modules.dungeon.mapEvents.mountain;

import dot.GameContextService;
import dot.mapgen3.Feature;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.SimplexNoise;
import dalrovel.Utils;

public class PlaceMountainBushesMapEvent extends MapgenEvent{
	private static final long serialVersionUID = -2457175700353396646L;
	private double spawnChance;
	private double stragglerChance;
	private double clumpReduction;
	private double clumpSize;

	public PlaceMountainBushesMapEvent(){
		super("place_mountain_bushes");
	}

	@Override
	public MapgenEvent create(Params params){
		PlaceMountainBushesMapEvent mapgenEvent = new PlaceMountainBushesMapEvent();
		mapgenEvent.clumpSize = params.getDouble("clumpSize", 0.1);
		mapgenEvent.clumpReduction = params.getDouble("clumpReduction", 0.4);
		mapgenEvent.spawnChance = params.getDouble("spawnChance", 0.1);
		mapgenEvent.stragglerChance = params.getDouble("stragglerChance", 0.002);
		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context){
		boolean[][] isHeavilyForested = determineForestAreas(context);
		Feature bush = Feature.get("mountain_shrub_01");
		Feature bush2 = Feature.get("mountain_shrub_02");

		// Border rows and columns are skipped, so only interior cells get a roll.
		for(int y = 1; y < context.height - 1; y++){
			for(int x = 1; x < context.width - 1; x++){
				// With the defaults, a cell inside a patch spawns at 0.1 and a cell outside at
				// 0.002.
				if(isHeavilyForested[x][y] ? Utils.roll(spawnChance) : Utils.roll(stragglerChance)){
					boolean itemNearby = context.isReservedTileInArea(x, y, 1);
					if(!itemNearby){
						// A coin flip picks between the two shrub variants.
						if(Utils.randBoolean()){
							context.tryAdd(bush, x, y);
						}else{
							context.tryAdd(bush2, x, y);
						}
					}
				}
			}
		}
	}

	/**
	 * Marks a cell as a patch when its noise value exceeds clumpReduction. A new seed is drawn on
	 * each call, so two calls give different masks.
	 */
	public boolean[][] determineForestAreas(MapGenContext context){
		boolean[][] isHeavilyForested = new boolean[context.width][context.height];
		SimplexNoise noise = new SimplexNoise(Utils.randLong());
		double compare = clumpReduction;

		for(int y = 0; y < context.height; y++){
			for(int x = 0; x < context.width; x++){
				double value = noise.noise(x * clumpSize, y * clumpSize);
				if(value > compare){
					isHeavilyForested[x][y] = true;
				}
			}
		}
		return isHeavilyForested;
	}
}
