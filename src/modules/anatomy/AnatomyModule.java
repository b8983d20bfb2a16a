/*
 * Registers the anatomy data files for the module loader: stances, images, and male and female
 * sprite body parts. The image loader also receives the zoom settings from the game context.
 * Nothing is preloaded.
 */
package modules.anatomy;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.IFileLoader;
import dot.loading.fileloader.ImagesFileLoader;
import dot.loading.fileloader.SpriteBodyPartsFileLoader;
import dot.loading.fileloader.StancesFileLoader;

import java.util.ArrayList;

public class AnatomyModule implements IModuleLoader {
	@Override
	public ModuleCacheSetting getCacheSetting() {
		return ModuleCacheSetting.Standard;
	}

	@Override
	public String getName() {
		// The display name is passed through `JavaScanner.M` before it is returned.
		return JavaScanner.M("Anatomy");
	}

	@Override
	public ModuleData load(GameContextService gameContext) {
		// Each call builds a new `ModuleData`, so separate loads do not share loader lists.
		var group = new ModuleData();
		group.files.add(new StancesFileLoader("/modules/anatomy/data/stances.xml"));
		group.files.add(new ImagesFileLoader("/modules/anatomy/data/images.xml", gameContext.zoomSettings));
		// The male and female body-part files use the same loader type and differ only in path.
		group.files.add(new SpriteBodyPartsFileLoader("/modules/anatomy/data/spriteMaleBodyparts.xml"));
		group.files.add(new SpriteBodyPartsFileLoader("/modules/anatomy/data/spriteFemaleBodyparts.xml"));
		return group;
	}

	@Override
	public ArrayList<IFileLoader> preloadFiles(GameContextService gameContext) {
		// Returns null rather than an empty list, so callers must accept null for "nothing to
		// preload".
		return null;
	}
}
