/*
 * Registers the dreams module: loading it returns module data with a single file loader for the
 * dreams XML, under the standard cache setting and with no preload files.
 */
package modules.dreams;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.DreamsFileLoader;
import dot.loading.fileloader.IFileLoader;

import java.util.ArrayList;

public class DreamsModule implements IModuleLoader
{
	@Override
	public ModuleCacheSetting getCacheSetting()
	{
		return ModuleCacheSetting.Standard;
	}

	@Override
	public String getName() { return JavaScanner.M("Dreams"); }

	@Override
	public ModuleData load(GameContextService context)
	{
		var data = new ModuleData();

		data.files.add(new DreamsFileLoader("/modules/dreams/data/dreams.xml"));

		return data;
	}

	@Override
	public ArrayList<IFileLoader> preloadFiles(GameContextService context) { return null; }
}
