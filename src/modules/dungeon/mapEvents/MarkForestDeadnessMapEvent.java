/*
 * Marks the dead-forest areas by sampling simplex noise with a new random seed at every tile.
 * Tiles where the value exceeds clumpReduction are marked dead. The grid is stored in
 * context.isDeadForest, where MakeTreesDead reads it.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.SimplexNoise;
import dalrovel.Utils;
import dalrovel.map.MapArea;

public class MarkForestDeadnessMapEvent extends MapgenEvent {

	private static final long serialVersionUID = -4506998403612140359L;

	private double clumpReduction;
	private double clumpSize;

	public MarkForestDeadnessMapEvent() {
		super("MarkForestDeadness");
	}

	@Override
	public MapgenEvent create(Params params) {
		MarkForestDeadnessMapEvent mapgenEvent = new MarkForestDeadnessMapEvent();
		mapgenEvent.clumpReduction = params.getDouble("clumpReduction", 0.2);
		// clumpSize scales the coordinates fed to the noise. At 0.07, moving 10 tiles moves only
		// 0.7 in noise space, so marked areas form broad patches, and smaller values give larger
		// patches.
		mapgenEvent.clumpSize = params.getDouble("clumpSize", 0.07);
		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		boolean[][] isDeadForest = new boolean[context.width][context.height];
		
		SimplexNoise noise = new SimplexNoise(Utils.randLong());
		double compare = clumpReduction;
		MapArea area = new MapArea(0, 0, context.width, context.height);
		
		for (int y = 0; y < context.height; y++) {
			for (int x = 0; x < context.width; x++) {
				double value = noise.noise(x * clumpSize, y * clumpSize);

				// Raising clumpReduction makes fewer tiles pass, so the dead area shrinks.
				if (value > compare) {
					isDeadForest[x][y] = true;					
				}
			}
		}
		
		context.isDeadForest = isDeadForest;
	}
}
