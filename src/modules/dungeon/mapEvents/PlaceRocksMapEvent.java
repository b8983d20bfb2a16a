/*
 * Scatters rock features across the whole map using three simplex noise fields, each seeded
 * randomly per run. Two coarse fields mark rocky regions, where the fine field lets most tiles
 * through. Elsewhere the fine field alone must pass a high threshold, which gives sparse lone
 * rocks. Each chosen tile goes through addRock, which leaves reserved tiles alone and picks a heat
 * or standard rock.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.Feature;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.ReserveTileType;

import dalrovel.Params;
import dalrovel.SimplexNoise;
import dalrovel.Utils;

/*
	Place Rocks
	
*/
public class PlaceRocksMapEvent extends MapgenEvent {
	private static final long serialVersionUID = -2632226229059741065L;
	
	// Lowers the noise thresholds, so higher values produce more rocks
	private double increaseAmount;
	
	private String rockType;
	
	public PlaceRocksMapEvent() {
		super("PlaceRocks");
	}
	
	@Override
	public MapgenEvent create(Params params) {
		PlaceRocksMapEvent mapgenEvent = new PlaceRocksMapEvent();
		mapgenEvent.increaseAmount = params.getDouble("increaseAmount", 0.0);
		mapgenEvent.rockType = params.getStr("rockType", "standard");
		return mapgenEvent;
	}
	
	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		SimplexNoise rockyAreas1 = new SimplexNoise(Utils.randLong());
		SimplexNoise rockyAreas2 = new SimplexNoise(Utils.randLong());
		SimplexNoise rockyAreaNoise = new SimplexNoise(Utils.randLong());
		
		// Raising increaseAmount lowers all three thresholds, and lowers the two coarse ones most.
		// With 0.2 the values are compare1 = 0.42, compare2 = 0.4 and compare3 = 0.70.
		double compare1 = 0.6 - increaseAmount * 0.9;
		double compare2 = 0.6 - increaseAmount * 1.0;
		double compare3 = 0.72 - increaseAmount * 0.1;

		for (int y = 0; y < context.height; y++) {
			for (int x = 0; x < context.width; x++) {
				double value = rockyAreas1.noise(x * 0.07, y * 0.07);
				if (value > compare1) {
					double value3 = rockyAreaNoise.noise(x * 0.4, y * 0.4);
					// Inside a rocky region the fine field only cuts holes where it is at or below
					// -0.26.
					if (value3 > -0.26) {
						addRock(context, x, y);
					}
				}
				else {
					double value2 = rockyAreas2.noise(x * 0.08, y * 0.08);
					if (value2 > compare2) {
						double value3 = rockyAreaNoise.noise(x * 0.4, y * 0.4);
						if (value3 > -0.26) {
							addRock(context, x, y);
						}
					}
					else {
						double value3 = rockyAreaNoise.noise(x * 0.4, y * 0.4);
						if (value3 > compare3) {
							addRock(context, x, y);
						}
					}
				}
			}
		}
	}
	
	private void addRock(MapGenContext context, int x, int y) {
		// Any reservation other than None blocks a rock, and placement itself goes through tryAdd.
		if (context.tileReservation[x][y] != ReserveTileType.None) return;
		
		// Only the exact string "heat" picks heat rocks; any other rockType, including the
		// default, uses standard rocks.
		if (rockType.equals("heat")) {
			String rock = MapUtil.getRandomHeatRock();
			context.tryAdd(Feature.get(rock), x, y);
		}
		else {
			String rock = MapUtil.getRandomRock();
			context.tryAdd(Feature.get(rock), x, y);
		}
	}

}
