/*
 * Supplies the main menu's images as its only load-time file, passing the game context's zoom
 * settings to the image loader, and declares standard caching.
 */
package modules.mainmenu;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.IFileLoader;
import dot.loading.fileloader.ImagesFileLoader;

import java.util.ArrayList;

public class MainMenuModule implements IModuleLoader {
	@Override
	public ModuleCacheSetting getCacheSetting() {
		return ModuleCacheSetting.Standard;
	}

	@Override
	public String getName() {
		return JavaScanner.M( "mainmenu" );
	}

	@Override
	public ModuleData load(GameContextService gameContextService) {
		ModuleData moduleData = new ModuleData();
		moduleData.files.add(
				new ImagesFileLoader(
						"/modules/mainmenu/data/images.xml",
						gameContextService.zoomSettings
				)
		);
		return moduleData;
	}

	@Override
	public ArrayList<IFileLoader> preloadFiles(GameContextService gameContextService) {
		// No files are preloaded, and this returns null rather than an empty list.
		return null;
	}
}
