/*
 * Empties the shared zone cache but keeps the overworld zone, which is read first, then put back
 * under its own Id after clearing.
 */
package dot.loading.loaders;

import dot.Logger;
import dot.data.MapZone;
import dot.data.map.ZoneCache;
import dot.deployment.localization.JavaScanner;
import dot.loading.Loadable;

/**
 * Loader for clearing zone cache.
 */
public class ClearZoneCache implements Loadable {
	@Override
	public String getDescription() {
		return JavaScanner.M("Saving Game");
	}

	@Override
	public void start(LoadingContext context) {
		// Read before clear(), because the clear would drop this entry.
		MapZone overworldZone = ZoneCache.instance.get(context.service.overworldData.overworldZoneId);

		ZoneCache.instance.clear();

		if (overworldZone == null) {
			// Logged rather than thrown, so loading goes on with an empty cache.
			Logger.logError("WARNING - ClearZoneCache, Attempt cache a null zone.");
		} else {
			ZoneCache.instance.put(overworldZone.Id, overworldZone);
		}
	}
}
