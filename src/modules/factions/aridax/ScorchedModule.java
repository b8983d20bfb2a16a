/*
 * Declares the Scorched faction module: a localized name, the standard cache setting and a null
 * preload list. Load returns a ModuleData with two file loaders, one for every file matched by the
 * aridax monsters wildcard path and one for the Scorched encounters XML.
 */
package modules.factions.aridax;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.DataFileLoader;
import dot.loading.fileloader.EncountersFileLoader;
import dot.loading.fileloader.IFileLoader;

import java.util.ArrayList;

public class ScorchedModule implements IModuleLoader {
	@Override
	public String getName() {
		return JavaScanner.M("Scorched");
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

		m.files.add(new DataFileLoader("/modules/factions/aridax/monsters/*"));
		m.files.add(new EncountersFileLoader("/modules/factions/aridax/scorchedEncounters.xml"));

		return m;
	}
}
