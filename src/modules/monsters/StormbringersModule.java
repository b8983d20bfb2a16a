/*
 * Registers a second module whose load returns a new ModuleData with three wildcard data loaders
 * under the stormbringer folder, reports the Standard cache setting and takes its name from the
 * literal Stormbringers passed through JavaScanner.M.
 */
package modules.monsters;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.DataFileLoader;

public class StormbringersModule implements IModuleLoader {

	@Override
	public ModuleCacheSetting getCacheSetting() {
		return ModuleCacheSetting.Standard;
	}

	@Override
	public String getName() {
		return JavaScanner.M("Stormbringers");
	}

	@Override
	public ModuleData load(GameContextService context) {
		ModuleData data = new ModuleData();
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/stormbringer/abilities/*"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/stormbringer/shared/*"));
		data.files.add(new DataFileLoader("/modules/monsters/data/monsters/stormbringer/*"));
		return data;
	}

}
