/*
 * Defines the general localization module, which loads one localization file set through a single
 * LocalizationFileLoader. It owns the data directory that LocalizationBundleModule also uses to
 * build its default paths.
 */
package modules.localization;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleData;
import dot.loading.fileloader.LocalizationFileLoader;

import dalrovel.annotations.NotNull;

public class LocalizationModule implements IModuleLoader {

	/**
	 * LocalizationBundleModule reads this as well, so changing it moves the default files of both
	 * modules.
	 */
	public static final String dataDirPath = "/modules/localization/data/";

	@NotNull
	public final String localizationDataPath;

	public final boolean trimLocalizationData;

	public LocalizationModule( String localizationDataPath, boolean trimLocalizationData ) {
		this.trimLocalizationData = trimLocalizationData;

		if( localizationDataPath != null ) {
			this.localizationDataPath = localizationDataPath;
		}
		else {
			String fileName = "**localization*.xml";
			this.localizationDataPath = dataDirPath + fileName;
		}
	}

	/**
	 * Uses the default path pattern under dataDirPath, with trimming off.
	 */
	public LocalizationModule() {
		this( null, false );
	}

	@Override
	public String getName() {
		return JavaScanner.M( "Localization" );
	}

	@Override
	public ModuleData load( GameContextService gameContextService ) {
		ModuleData moduleData = new ModuleData();
		moduleData.files.add( new LocalizationFileLoader( localizationDataPath, trimLocalizationData ) );
		return moduleData;
	}
}
