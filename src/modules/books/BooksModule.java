/*
 * Registers the book text XML file as this module's only data loader, with standard caching and
 * nothing preloaded.
 */
package modules.books;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.BookTextFileLoader;
import dot.loading.fileloader.IFileLoader;

import java.util.ArrayList;

public class BooksModule implements IModuleLoader {
	@Override
	public ModuleCacheSetting getCacheSetting() {
		return ModuleCacheSetting.Standard;
	}

	@Override
	public String getName() {
		return JavaScanner.M("Books");
	}

	@Override
	public ModuleData load(GameContextService gameContext) {
		var group = new ModuleData();
		// The only file this module registers is the book text file.
		group.files.add(new BookTextFileLoader("/modules/books/data/bookText.xml"));
		return group;
	}

	@Override
	public ArrayList<IFileLoader> preloadFiles(GameContextService gameContext) {
		// Null means there are no preload files, so callers must handle null.
		return null;
	}
}
