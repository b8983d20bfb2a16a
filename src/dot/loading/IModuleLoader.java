package dot.loading;

import dot.GameContextService;
import dot.loading.fileloader.IFileLoader;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public interface IModuleLoader {
	String getName();

	/**
	 * Wraps the plain name as localizable text, so overriding getName covers both.
	 */
	default LocalizableText getNameText() {
		String name = getName();
		return LocalizableText.T(name);
	}

	/**
	 * Loads the data this module adds to the game.
	 */
	ModuleData load(GameContextService contextService);

	/**
	 * Returns null by default, so callers must handle a null list.
	 */
	default ArrayList<IFileLoader> preloadFiles(GameContextService contextService) {
		return null;
	}

	//By default, always use the cached data unless overridden
	default ModuleCacheSetting getCacheSetting() {
		return ModuleCacheSetting.Standard;
	}
}
