/*
 * Registers the Cragwolf Outlaws faction module. Its name goes through JavaScanner.M, and load
 * queues two loaders: the monster data files matched by the folder pattern and the faction's
 * encounters XML. preloadFiles returns null, so nothing is preloaded before load.
 */
package modules.factions.cragwolfoutlaws;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.DataFileLoader;
import dot.loading.fileloader.EncountersFileLoader;
import dot.loading.fileloader.IFileLoader;

import java.util.ArrayList;

public class CragwolfoutlawsModule implements IModuleLoader {

	public CragwolfoutlawsModule() {
	}

	@Override
	public ModuleCacheSetting getCacheSetting() {
		return ModuleCacheSetting.Standard;
	}

	@Override
	public String getName() {
		return JavaScanner.M("Cragwolf Outlaws");
	}

	@Override
	public ModuleData load(GameContextService service) {
		ModuleData data = new ModuleData();
		data.files.add(new DataFileLoader("/modules/factions/cragwolfoutlaws/monsters/*"));
		data.files.add(new EncountersFileLoader("/modules/factions/cragwolfoutlaws/cragwolfoutlawsEncounters.xml"));
		return data;
	}

	@Override
	public ArrayList<IFileLoader> preloadFiles(GameContextService service) {
		return null;
	}
}
