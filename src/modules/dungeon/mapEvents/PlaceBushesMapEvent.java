/*
 * Scatters squatshrub_01 bushes across the map. It first builds a heavy-forest mask from noise in
 * determineForestAreas. Each inner tile then rolls spawnChance inside the mask or stragglerChance
 * outside it. A tile that passes the roll is skipped when isReservedTileInArea reports a reserved
 * tile within distance 1.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.Feature;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.SimplexNoise;
import dalrovel.Utils;

public class PlaceBushesMapEvent extends MapgenEvent {

	private static final long serialVersionUID = -3980915202646566230L;

	private double spawnChance;	
	private double stragglerChance;
	private double clumpReduction;
	private double clumpSize;

	public PlaceBushesMapEvent() {
		super("PlaceBushes");
	}

	@Override
	public MapgenEvent create(Params params) {
		PlaceBushesMapEvent mapgenEvent = new PlaceBushesMapEvent();
		mapgenEvent.clumpSize = params.getDouble("clumpSize", 0.1);
		mapgenEvent.clumpReduction = params.getDouble("clumpReduction", 0.4);
		mapgenEvent.spawnChance = params.getDouble("spawnChance", 0.1);		
		mapgenEvent.stragglerChance = params.getDouble("stragglerChance", 0.002);		
		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		boolean[][] isHeavilyForested = determineForestAreas(context);
		Feature bush = Feature.get("squatshrub_01");
		
		// The loops leave out the outermost ring of tiles on every side.
		for (int y = 1; y < context.height-1; y++) {
			for (int x = 1; x < context.width-1; x++) {
				
				// With the defaults, about one in ten forest tiles rolls a bush, and about 2 in
				// 1000 tiles outside the forest do.
				boolean shouldSpawn = isHeavilyForested[x][y] 
						? Utils.roll(spawnChance) 
						: Utils.roll(stragglerChance);
				if(shouldSpawn == false) continue;
				
				boolean itemNearby = context.isReservedTileInArea(x, y, 1);
				if(itemNearby == true) continue;
				
				context.tryAdd(bush, x, y);
			}
		}
	}

	/**
	 * Uses the same thresholding as MarkForestDeadness, with its own defaults of 0.4 for
	 * clumpReduction and 0.1 for clumpSize. Each call uses a new seed, so repeated calls return
	 * different masks.
	 */
	public boolean[][] determineForestAreas(MapGenContext context) {
		boolean[][] isHeavilyForested = new boolean[context.width][context.height];
		
		SimplexNoise noise = new SimplexNoise(Utils.randLong());
		double compare = clumpReduction;
		
		for (int y = 0; y < context.height; y++) {
			for (int x = 0; x < context.width; x++) {
				double value = noise.noise(x * clumpSize, y * clumpSize);

				if (value > compare) {
					isHeavilyForested[x][y] = true;					
				}
			}
		}
		
		return isHeavilyForested;
	}
}
