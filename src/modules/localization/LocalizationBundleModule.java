/*
 * Describes one localization bundle as a loadable module, identified by a localization key. The
 * constructor resolves a language tag for the key, with "root" fixed to "en" and other keys looked
 * up in the shared bundle bank. It then derives the data file path from that tag unless a path is
 * given. load hands the key, path and trim flag to a single bundle file loader.
 */
package modules.localization;

import dot.GameContextService;
import dot.data.localization.LocalizationBundleBank;
import dot.loading.IModuleLoader;
import dot.loading.ModuleData;
import dot.loading.fileloader.LocalizationBundleFileLoader;

import dalrovel.StringUtils;
import dalrovel.annotations.NotNull;
import dalrovel.localization.LocalizableText;
import dalrovel.localization.LocalizationBundle;

public class LocalizationBundleModule implements IModuleLoader {

	@NotNull
	public final String localizationKey;

	@NotNull
	public final String languageTag;

	@NotNull
	public final String localizationDataPath;

	public final boolean trimLocalizationData;

	/**
	 * The language tag is resolved before the path because the default file name is built from it.
	 */
	public LocalizationBundleModule( @NotNull String localizationKey, String localizationDataPath, boolean trimLocalizationData ) {
		this.localizationKey = localizationKey;
		
		if( StringUtils.isEqual( this.localizationKey, "root" ) ) {
			this.languageTag = "en";
		}
		else {
			LocalizationBundle localizationBundle = LocalizationBundleBank.instance.getSafeWithWarning( this.localizationKey );
			// An unknown key falls back to the key itself as the tag, so key "xx" with no bundle
			// yields the file name "**localization_xx.xml".
			if( localizationBundle == null ) this.languageTag = localizationKey;
			else this.languageTag = localizationBundle.languageTag;
		}
		
		if( localizationDataPath != null ) {
			this.localizationDataPath = localizationDataPath;
		}
		else {
			String fileName;
			if( StringUtils.isEqual( this.localizationKey, "root" ) )
				fileName = "**root_localization.xml";
			else
				fileName = "**localization_" + languageTag + ".xml";
			this.localizationDataPath = LocalizationModule.dataDirPath + fileName;
		}

		this.trimLocalizationData = trimLocalizationData;
	}

	@Override
	public String getName() {
		if( StringUtils.isEqual( this.localizationKey, "root" ) )
			return "Localization en"; // <-- The root localization is always named in English.

		// The name is built in the source language and not localized:
		return "Localization " + this.localizationKey;
	}

	@Override
	public LocalizableText getNameText() {
		// Resolves the tag the same way as the constructor, querying the bank again on every call
		// rather than reading the languageTag field.
		String languageTag;
		if( StringUtils.isEqual( this.localizationKey, "root" ) )
			languageTag = "en"; // <-- We just make another exception to support the root localization here.
		else {
			LocalizationBundle localizationBundle = LocalizationBundleBank.instance.getSafeWithWarning( this.localizationKey );
			if( localizationBundle == null ) languageTag = this.localizationKey;
			else languageTag = localizationBundle.languageTag;
		}

		return LocalizableText.T( "Localization %1$s",
				GameContextService.LocalizationDescription.__description__( "%1%s is the language tag, e.g. \"en\", \"de\" or \"ru\"." ),
				languageTag
		);
	}

	@Override
	public ModuleData load( GameContextService gameContextService ) {
		ModuleData moduleData = new ModuleData();
		moduleData.files.add( new LocalizationBundleFileLoader( localizationKey, localizationDataPath, trimLocalizationData ) );
		return moduleData;
	}
}
