/*
 * Declares the Barren Outcasts faction module. It gives a localized name and the standard cache
 * setting, and returns null for preloading. Load returns a ModuleData holding a data loader for
 * each file under the monsters wildcard path, plus an encounters loader for its own XML file.
 */
package modules.factions.barrenoutcasts;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.DataFileLoader;
import dot.loading.fileloader.EncountersFileLoader;
import dot.loading.fileloader.IFileLoader;

import java.util.ArrayList;

public class BarrenoutcastsModule implements IModuleLoader {

	@Override
	public String getName() {
		return JavaScanner.M("Barren Outcasts");
	}

	@Override
	public ModuleCacheSetting getCacheSetting(){
		return ModuleCacheSetting.Standard;
	}
	
	@Override
	public ArrayList<IFileLoader> preloadFiles(GameContextService contextService) {
		return null;
	}

	@Override
	public ModuleData load(GameContextService contextService) {
		var m = new ModuleData();

		m.files.add(new DataFileLoader("/modules/factions/barrenoutcasts/monsters/*"));
		m.files.add(new EncountersFileLoader("/modules/factions/barrenoutcasts/barrenoutcastsEncounters.xml"));

		return m;
	}
}
