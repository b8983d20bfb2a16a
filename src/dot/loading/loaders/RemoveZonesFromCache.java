/*
 * Empties the zone cache except for the zone stored under key 0, which is taken out before the
 * clear and put back afterward. The whole step is skipped when
 * GameSettings.loadAllFloorsIntoMemory is set.
 */
package dot.loading.loaders;

import dot.Logger;
import dot.data.MapZone;
import dot.data.debug.GameSettings;
import dot.data.map.ZoneCache;
import dot.deployment.localization.JavaScanner;
import dot.loading.Loadable;

public class RemoveZonesFromCache implements Loadable {

	public String getDescription() {
		return JavaScanner.M("Saving Game");
	}

	public void start(LoadingContext context) {

		if (GameSettings.loadAllFloorsIntoMemory) {
			return;
		}

		MapZone overworldZone = ZoneCache.instance.get(0);
		ZoneCache.instance.clear();

		// If nothing was cached under key 0, the cache is left completely empty and an error is
		// logged.
		if (overworldZone == null) {
			Logger.logError("WARNING - RemoveZonesFromCache, Attempt cache a null zone.");
		} else {
			ZoneCache.instance.put(0, overworldZone);
		}

	}

}
