/*
 * Singleton bank of map entry events keyed by string, with a private constructor.
 */
package dot.data.mapgen;

import dot.data.Bank;

public class MapEntryEventBank extends Bank<String, MapEntryEvent> {
	
	public static MapEntryEventBank instance = new MapEntryEventBank();

	private MapEntryEventBank() {
	}
}
