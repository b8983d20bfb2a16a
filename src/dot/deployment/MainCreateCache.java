/*
 * Starts every cached loadable once, headless and with the cache setting Create. It builds only
 * the context pieces loading uses here: game settings, zoom settings and localization.
 */
package dot.deployment;

import dot.GameContextService;
import dot.Main;
import dot.camera.ZoomSettings;
import dot.data.debug.CacheSetting;
import dot.data.debug.DebugGameSettings;
import dot.data.debug.GameSettings;
import dot.loading.Loadable;
import dot.loading.loaders.LoadingContext;

import dalrovel.Tuple;
import dalrovel.localization.LocalizationService;

import java.util.ArrayList;

public class MainCreateCache {

	public static void main(String[] args) {
		boolean useDebug = Main.useDebugGameSettings(args);
		if (useDebug) {
			GameSettings.set(new DebugGameSettings());
		}

		GameContextService gcs = new GameContextService();
		gcs.zoomSettings = new ZoomSettings();
		gcs.localizationService = new LocalizationService(gcs);

		LoadingContext lc = new LoadingContext(gcs);
		lc.screenInfo = gcs.gameStateManager; // Hack-ish, but works well enough

		// These flags are set before any loadable starts, so every start sees them.
		GameSettings.cacheSetting = CacheSetting.Create;
		GameSettings.headless = true;

		ArrayList<Tuple<String, Loadable>> loadables = Main.getCachedLoadables();
		System.out.println("Preparing cache...");
		// Loadables start one after another in list order, all sharing the one loading context.
		for (Tuple<String, Loadable> loadable : loadables) {
			Loadable cl = loadable.y;
			System.out.println("\t" + cl.getDescription());
			cl.start(lc);
		}
		System.out.println("done");
	}
}
