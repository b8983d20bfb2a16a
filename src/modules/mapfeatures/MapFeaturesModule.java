/*
 * Builds the ordered list of file loaders for map features when the module loads, and preloads
 * nothing. Image, sprite and animation files receive the game context's zoom settings, while
 * feature and data files are loaded by path only. Single feature files come first. After them come
 * theme directories, where each images directory is followed by the features directory of the same
 * theme.
 */
package modules.mapfeatures;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.AnimationsFileLoader;
import dot.loading.fileloader.DataFileLoader;
import dot.loading.fileloader.FeaturesFileLoader;
import dot.loading.fileloader.IFileLoader;
import dot.loading.fileloader.ImagesFileLoader;
import dot.loading.fileloader.SpritesFileLoader;

import java.util.ArrayList;

public class MapFeaturesModule implements IModuleLoader {

	@Override
	public ModuleCacheSetting getCacheSetting() {
		return ModuleCacheSetting.Standard;
	}

	@Override
	public String getName() {
		return JavaScanner.M( "Map Features" );
	}

	@Override
	public ModuleData load(GameContextService gameContextService) {
		ModuleData moduleData = new ModuleData();
		// Image, sprite and animation definitions each come from a single top-level file before
		// any feature data.
		moduleData.files.add(
			new ImagesFileLoader(
					"/modules/mapfeatures/data/images.xml",
					gameContextService.zoomSettings
			)
		);
		moduleData.files.add(
			new SpritesFileLoader(
					"/modules/mapfeatures/data/sprites.xml",
					gameContextService.zoomSettings
			)
		);
		moduleData.files.add(
			new AnimationsFileLoader(
					"/modules/mapfeatures/data/animations.xml",
					gameContextService.zoomSettings
			)
		);
		// Most single feature files use FeaturesFileLoader, but overworld.xml and fire.xml go
		// through DataFileLoader. Moving a file from one group to the other changes which loader
		// parses it.
		moduleData.files.add(new FeaturesFileLoader("/modules/mapfeatures/data/features/electrified_tile.xml"));
		moduleData.files.add(new FeaturesFileLoader("/modules/mapfeatures/data/features/furniture.xml"));
		moduleData.files.add(new FeaturesFileLoader("/modules/mapfeatures/data/features/plants.xml"));
		moduleData.files.add(new DataFileLoader("/modules/mapfeatures/data/features/overworld.xml"));
		moduleData.files.add(new FeaturesFileLoader("/modules/mapfeatures/data/features/traps.xml"));
		moduleData.files.add(new DataFileLoader("/modules/mapfeatures/data/features/fire.xml"));
		moduleData.files.add(new FeaturesFileLoader("/modules/mapfeatures/data/features/signs.xml"));
		moduleData.files.add(new FeaturesFileLoader("/modules/mapfeatures/data/features/minerals.xml"));
		moduleData.files.add(new FeaturesFileLoader("/modules/mapfeatures/data/features/cliffs.xml"));

		moduleData.files.add( new ImagesFileLoader( "/modules/mapfeatures/data/images/dreamcave/*", gameContextService.zoomSettings ) );
		moduleData.files.add( new DataFileLoader( "/modules/mapfeatures/data/features/dreamcave/*" ) );

		moduleData.files.add( new ImagesFileLoader( "/modules/mapfeatures/data/images/laboratory/*", gameContextService.zoomSettings ) );
		moduleData.files.add( new DataFileLoader( "/modules/mapfeatures/data/features/laboratory/*" ) );

		moduleData.files.add( new ImagesFileLoader( "/modules/mapfeatures/data/images/wood/*", gameContextService.zoomSettings ) );
		moduleData.files.add( new DataFileLoader( "/modules/mapfeatures/data/features/wood/*" ) );

		moduleData.files.add( new ImagesFileLoader( "/modules/mapfeatures/data/images/common/*", gameContextService.zoomSettings ) );
		moduleData.files.add( new DataFileLoader( "/modules/mapfeatures/data/features/common/*" ) );

		moduleData.files.add( new ImagesFileLoader( "/modules/mapfeatures/data/images/cultists/*", gameContextService.zoomSettings ) );
		moduleData.files.add( new DataFileLoader( "/modules/mapfeatures/data/features/cultists/*" ) );

		// The leafborn theme adds feature data only, with no images directory of its own in this
		// list.
		moduleData.files.add( new DataFileLoader( "/modules/mapfeatures/data/features/leafborn/*" ) );

		return moduleData;
	}

	@Override
	public ArrayList<IFileLoader> preloadFiles(GameContextService gameContextService) {
		// Nothing is preloaded, and the method returns null rather than an empty list.
		return null;
	}
}
