/*
 * Registry of stances by key: get throws on unknown keys, and put stores a stance, replacing any
 * earlier one, while warning about a null key or a replaced entry.
 */
package dot.data.stances;

import dot.GameContextService;
import dot.Logger;

import java.util.HashMap;

public class StanceBank {
	public static StanceBank instance = new StanceBank();
	public HashMap<String, StanceData> stances = new HashMap<>();

	private StanceBank() { }
	
	public StanceData get(String key) {
		var stance = this.stances.get(key);
		if (stance == null) {
			throw new RuntimeException("Unrecognized stance " + key);
		}
		return stance;
	}

	/**
	 * Returns the stance passed in. A null key only draws a warning and is still stored, since
	 * HashMap accepts a null key.
	 */
	public StanceData put(String key, StanceData stance) {
		var service = GameContextService.serviceLocator;
		if (key == null) {
			Logger.warning("Key for the stance " + stance + " is null.");
		}
		var existing = this.stances.put(key, stance);
		// Storing the same instance again is silent; a different instance under an existing key
		// still replaces it, with a warning only while no new or loaded game has been counted.
		if (existing != null) {
			if (existing != stance) {
				// Replacements are only reported before any game has been started or loaded.
				if (service.newGameCount + service.loadGameCount > 0) {
					// do nothing
				} else {
					Logger.warning("Stance '" + key + "' exists: " + existing + " / " + stance);
				}
			}
		}
		return stance;
	}
}
