/*
 * Singleton bank of map generation events keyed by string; the private constructor leaves instance
 * as the only bank.
 */
package dot.data.mapgen;

import dot.data.Bank;
import dot.mapgen3.events.MapgenEvent;

public class MapgenEventBank extends Bank<String, MapgenEvent> {
	
	public static MapgenEventBank instance = new MapgenEventBank();

	private MapgenEventBank() {
	}
}
