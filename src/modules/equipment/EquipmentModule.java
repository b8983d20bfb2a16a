/*
 * Registers the equipment module with the module loader. It reports a localized name and the
 * standard cache setting, and returns null from preloadFiles. On load it returns a ModuleData
 * whose files list holds three loaders, for the images, sprites and animations XML files, each
 * built with the context's zoom settings.
 */
package modules.equipment;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.AnimationsFileLoader;
import dot.loading.fileloader.IFileLoader;
import dot.loading.fileloader.ImagesFileLoader;
import dot.loading.fileloader.SpritesFileLoader;

import java.util.ArrayList;

public class EquipmentModule implements IModuleLoader {
	@Override
	public String getName() {
		return JavaScanner.M("Equipment");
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
		// The loaders are appended in the order images, sprites, animations, and all three read
		// the same contextService.zoomSettings.
		m.files.add(new ImagesFileLoader("/modules/equipment/data/images.xml", contextService.zoomSettings));
		m.files.add(new SpritesFileLoader("/modules/equipment/data/sprites.xml", contextService.zoomSettings));
		m.files.add(new AnimationsFileLoader("/modules/equipment/data/animations.xml", contextService.zoomSettings));
		return m;
	}

	
}
