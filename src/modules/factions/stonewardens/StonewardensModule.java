/*
 * Registers the Stonewardens faction as a module: it gives a name and the standard cache setting,
 * offers no preload loaders, and on load returns a fresh ModuleData listing a data loader for the
 * monsters directory pattern followed by an encounters loader for the Stonewardens encounters XML.
 */
package modules.factions.stonewardens;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.DataFileLoader;
import dot.loading.fileloader.EncountersFileLoader;
import dot.loading.fileloader.IFileLoader;

import java.util.ArrayList;

public class StonewardensModule implements IModuleLoader {

	@Override
	public String getName() {
		return JavaScanner.M("Stonewardens");
	}

	@Override
	public ModuleCacheSetting getCacheSetting() {
		return ModuleCacheSetting.Standard;
	}

	@Override
	public ArrayList<IFileLoader> preloadFiles(GameContextService context) {
		// Returns null, not an empty list, so callers must treat null as no preload work.
		return null;
	}

	@Override
	public ModuleData load(GameContextService context) {
		ModuleData moduleData = new ModuleData();
		moduleData.files.add(new DataFileLoader("/modules/factions/stonewardens/monsters/*"));
		moduleData.files.add(new EncountersFileLoader("/modules/factions/stonewardens/stonewardensEncounters.xml"));
		return moduleData;
	}

}
