/*
 * Registers the loadouts data with the module loader in two stages. preloadFiles supplies an image
 * loader and a partial loader for loadouts.xml, and load later supplies the loot data and a
 * complete loader for that same loadouts.xml. The image loader takes the zoom settings from the
 * game context, while the XML loaders need only a path.
 */
package modules.loadouts;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.DataFileLoader;
import dot.loading.fileloader.IFileLoader;
import dot.loading.fileloader.ImagesFileLoader;
import dot.loading.fileloader.LoadOutsCompleteFileLoader;
import dot.loading.fileloader.LoadOutsPartialFileLoader;

import java.util.ArrayList;

public class LoadoutsModule implements IModuleLoader {

	@Override
	public ModuleCacheSetting getCacheSetting() {
		return ModuleCacheSetting.Standard;
	}

	@Override
	public String getName() {
		return JavaScanner.M( "Loadouts" );
	}

	@Override
	public ArrayList<IFileLoader> preloadFiles(GameContextService gameContextService) {
		ArrayList<IFileLoader> tempFileLoaders = new ArrayList<>();
		tempFileLoaders.add(
				new ImagesFileLoader(
						"/modules/loadouts/data/images.xml",
						gameContextService.zoomSettings
				)
		);
		// The same loadouts.xml is read again by the complete loader in load, so the two paths
		// must stay identical.
		tempFileLoaders.add(new LoadOutsPartialFileLoader("/modules/loadouts/data/loadouts.xml"));
		return tempFileLoaders;
	}

	@Override
	public ModuleData load(GameContextService gameContextService) {
		ModuleData moduleData = new ModuleData();

		moduleData.files.add(new DataFileLoader("/modules/loadouts/data/loadoutloot.xml"));
		moduleData.files.add(new LoadOutsCompleteFileLoader("/modules/loadouts/data/loadouts.xml"));
		return moduleData;
	}

}
