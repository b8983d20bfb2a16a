/*
 * Registers the Mirebrood faction as a loadable module: it reports a name and the standard cache
 * setting, offers nothing to preload, and on each load builds a new ModuleData holding two
 * loaders, one for the monsters directory pattern and one for the faction's encounters XML.
 */
package modules.factions.mirebroodclan;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.DataFileLoader;
import dot.loading.fileloader.EncountersFileLoader;
import dot.loading.fileloader.IFileLoader;

import java.util.ArrayList;

public class MirebroodModule implements IModuleLoader {

	@Override
	public String getName() {
		return JavaScanner.M("Mirebrood");
	}

	@Override
	public ModuleCacheSetting getCacheSetting() {
		return ModuleCacheSetting.Standard;
	}

	@Override
	public ArrayList<IFileLoader> preloadFiles(GameContextService context) {
		// Returns null rather than an empty list, so code reading this result must handle null.
		return null;
	}

	@Override
	public ModuleData load(GameContextService context) {
		ModuleData moduleData = new ModuleData();
		moduleData.files.add(new DataFileLoader("/modules/factions/mirebroodclan/monsters/*"));
		// Added after the monsters loader, so it comes second in the files collection.
		moduleData.files.add(new EncountersFileLoader("/modules/factions/mirebroodclan/mirebroodEncounters.xml"));
		return moduleData;
	}

}
