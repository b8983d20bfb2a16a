/*
 * Serializable base for an action run on a map zone, given the game context service, the zone and
 * the time paid, and named by a key.
 */
package dot.data.mapgen;

import dot.GameContextService;
import dot.data.MapZone;

import java.io.Serializable;

public abstract class MapEntryEvent implements Serializable {
	private static final long serialVersionUID = -1955477639316430661L;

	// ============================================================
	// Overridable
	// ============================================================

	public abstract String getKey();
	public abstract void execute(GameContextService service, MapZone mapZone, double timePaid);
}
