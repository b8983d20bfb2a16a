package dot.data.map;

import dot.data.Bank;
import dot.data.MapZone;

/**
 * Bank of map zones keyed by id.
 */
public class ZoneCache extends Bank<Integer, MapZone> {

	// ============================================================
	// Static
	// ============================================================

	public static ZoneCache instance = new ZoneCache();

	/**
	 * Private so that instance stays the only cache of map zones.
	 */
	private ZoneCache() {
	}
}
