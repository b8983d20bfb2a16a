/*
 * Module loader that supplies the wall data: load builds a ModuleData whose file list holds one
 * images XML loader followed by one wall XML loader per wall set, plus two wall front
 * translations. Every file loader is built with the service's zoomSettings. The module supplies no
 * preload files and reports the Standard cache setting. The class holds no state, so each call to
 * load works only from the service it receives.
 */
package modules.walls;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.IFileLoader;
import dot.loading.fileloader.ImagesFileLoader;
import dot.loading.fileloader.WallsFileLoader;

import java.util.ArrayList;

import modules.walls.wallFrontTranslations.BasicWallFrontTranslation;
import modules.walls.wallFrontTranslations.OutdoorWallFrontTranslation;

public class WallsModule implements IModuleLoader {
	@Override
	public ModuleCacheSetting getCacheSetting() {
		return ModuleCacheSetting.Standard;
	}
	
	@Override
	public String getName() {
		return JavaScanner.M("Walls");
	}
	
	@Override
	public ArrayList<IFileLoader> preloadFiles(GameContextService service) {
		// Returns null rather than an empty list, so this module supplies no preload loaders.
		return null;
	}
	
	@Override
	public ModuleData load(GameContextService service) {
		// A new ModuleData is built on every call, so two calls to load give two separate file and
		// translation lists.
		var moduleData = new ModuleData();

		// The images loader goes in before the wall loaders. The ArrayList keeps this insertion
		// order for any code that walks moduleData.files.
		moduleData.files.add(new ImagesFileLoader("/modules/walls/data/images.xml", service.zoomSettings));
		// Seventeen wall files follow, each with its own WallsFileLoader. Adding a wall set means
		// adding one more line with its path under /modules/walls/data/walls/ and the same
		// zoomSettings.
		moduleData.files.add(new WallsFileLoader("/modules/walls/data/walls/cavebrown.xml", service.zoomSettings));
		moduleData.files.add(new WallsFileLoader("/modules/walls/data/walls/stoneblue.xml", service.zoomSettings));
		moduleData.files.add(new WallsFileLoader("/modules/walls/data/walls/stonepeach.xml", service.zoomSettings));
		moduleData.files.add(new WallsFileLoader("/modules/walls/data/walls/stonered.xml", service.zoomSettings));
		moduleData.files.add(new WallsFileLoader("/modules/walls/data/walls/outdoor.xml", service.zoomSettings));
		moduleData.files.add(new WallsFileLoader("/modules/walls/data/walls/vine.xml", service.zoomSettings));
		moduleData.files.add(new WallsFileLoader("/modules/walls/data/walls/tree.xml", service.zoomSettings));
		moduleData.files.add(new WallsFileLoader("/modules/walls/data/walls/cavered.xml", service.zoomSettings));
		moduleData.files.add(new WallsFileLoader("/modules/walls/data/walls/temple.xml", service.zoomSettings));
		moduleData.files.add(new WallsFileLoader("/modules/walls/data/walls/weaponshop.xml", service.zoomSettings));
		moduleData.files.add(new WallsFileLoader("/modules/walls/data/walls/cave_green.xml", service.zoomSettings));
		moduleData.files.add(new WallsFileLoader("/modules/walls/data/walls/desert.xml", service.zoomSettings));
		moduleData.files.add(new WallsFileLoader("/modules/walls/data/walls/desert_interior.xml", service.zoomSettings));
		moduleData.files.add(new WallsFileLoader("/modules/walls/data/walls/desertcrypt.xml", service.zoomSettings));
		moduleData.files.add(new WallsFileLoader("/modules/walls/data/walls/cultists.xml", service.zoomSettings));
		moduleData.files.add(new WallsFileLoader("/modules/walls/data/walls/woodplanks.xml", service.zoomSettings));
		moduleData.files.add(new WallsFileLoader("/modules/walls/data/walls/caveplant.xml", service.zoomSettings));

		// Both translations are added on every load, BasicWallFrontTranslation first and
		// OutdoorWallFrontTranslation second.
		moduleData.wallFrontTranslations.add(new BasicWallFrontTranslation());
		moduleData.wallFrontTranslations.add(new OutdoorWallFrontTranslation());
		
		return moduleData;
	}
}
