/*
 * Abstract factory that builds a map algorithm from the game context service and a parameter set.
 * Each subclass fixes a string key through the constructor, and getKey reads that key back.
 */
package dot.data.mapalgorithms;

import dot.GameContextService;

import dalrovel.Params;

public abstract class MapAlgorithmFactory {

	// ============================================================
	// Fields
	// ============================================================

	public final String key;

	// ============================================================
	// Create
	// ============================================================

	public MapAlgorithmFactory(String key) {
		this.key = key;
	}

	/**
	 * Subclasses decide how params configure the algorithm; the stored key plays no part in this
	 * call.
	 */
	public abstract MapAlgorithm create(GameContextService service, Params params);

	// ============================================================
	// Getters
	// ============================================================

	public String getKey() {
		return key;
	}

}
