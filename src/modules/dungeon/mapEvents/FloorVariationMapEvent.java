/*
 * Fills the floor sub-style grid with a mix of two sub-tile values, A and B, using random rolls
 * and two simplex noise fields that are seeded randomly on each run. Every tile is first reset to
 * A. A second pass then turns tiles to B and reverts some of them back to A, so the result differs
 * on each execution.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.SimplexNoise;
import dalrovel.Utils;
import dalrovel.map.MapArea;

public class FloorVariationMapEvent extends MapgenEvent {
	private static final long serialVersionUID = 7125370299652297340L;

	private byte floorStyleA;
	private double clumpReduction;
	private double clumpSize;
	private byte floorStyleB;

	public FloorVariationMapEvent() {
		super("floor_variation");
	}

	@Override
	public MapgenEvent create(Params params) {
		FloorVariationMapEvent mapgenEvent = new FloorVariationMapEvent();
		mapgenEvent.floorStyleA = (byte)params.getInt("subtileA", 28);
		mapgenEvent.floorStyleB = (byte)params.getInt("subtileB", 29);
		// clumpReduction is the threshold the first noise field must exceed, and clumpSize scales
		// tile coordinates before that field is sampled.
		mapgenEvent.clumpReduction = params.getDouble("clumpReduction", 0.4);
		mapgenEvent.clumpSize = params.getDouble("clumpSize", 0.3);
		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		for (int x = 0; x < context.width; x++) {
			for (int y = 0; y < context.height; y++) {
				context.floorSubStyle[x][y] = floorStyleA;
			}
		}

		// Fresh random seeds make the pattern differ between runs, even with the same parameters.
		SimplexNoise noise = new SimplexNoise(Utils.randLong());
		SimplexNoise noise2 = new SimplexNoise(Utils.randLong());

		double compare = clumpReduction;

		MapArea area = new MapArea(0, 0, context.width, context.height);
		
		for (int y = 0; y < context.height; y++) {
	     	for (int x = 0; x < context.width; x++) {
	     		double value = noise.noise(x * clumpSize, y * clumpSize);
	     		double value2 = noise2.noise(x * 0.09, y * 0.09);
	     		
	     		// A tile becomes B when a 0.3 roll succeeds. Failing that, it also becomes B when
	     		// the first noise exceeds clumpReduction or the second, sampled at the fixed scale
	     		// 0.09, exceeds 0.4.
	     		if (Utils.roll(0.3)) {
	     			context.floorSubStyle[x][y] = floorStyleB;	
	     		} else if (value > compare || value2 > 0.4) {
	     			context.floorSubStyle[x][y] = floorStyleB;
	     		}
	     		
	     		// Any B tile, however it became B, then gets a 0.09 roll to revert to A, which
	     		// leaves scattered A tiles inside B patches.
	     		if (context.floorSubStyle[x][y] == floorStyleB) {
	     			if (Utils.roll(0.09)) {
	     				context.floorSubStyle[x][y] = floorStyleA;
	     			}
	     		}
	     	}
	    }	 
	}
}
