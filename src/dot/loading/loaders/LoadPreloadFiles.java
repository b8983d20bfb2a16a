/*
 * Runs each module's preload files before full module loading. Each module's file cache is kept in
 * a static map keyed by cache path, and LoadModule.start later reuses and removes these entries.
 */
package dot.loading.loaders;

import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.Loadable;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.filecache.FileCache;

import java.util.HashMap;

public class LoadPreloadFiles implements Loadable {

    /**
     * Shared with LoadModule: an entry added here stays until that module's LoadModule.start
     * removes it.
     */
    public static final HashMap<String, FileCache> moduleCaches = new HashMap<>();

    /**
     * On a hit, the stored cache is made active through setCache. On a miss, a new cache is
     * prepared with the module's own cache setting and remembered.
     */
    public static FileCache prepareCache(IModuleLoader moduleLoader, String cacheFileName) {
        var fileCache = moduleCaches.get(cacheFileName);
        if (fileCache != null) {
            CacheLoadUtil.setCache(fileCache);
        } else {
            fileCache = CacheLoadUtil.prepareCache(cacheFileName, moduleLoader.getCacheSetting());
            moduleCaches.put(cacheFileName, fileCache);
        }
        return fileCache;
    }

    public String getDescription() {
        return JavaScanner.M("Loading files");
    }

    public void start(LoadingContext context) {
        var moduleList = LoadModules.GetModules();
        for (var module : moduleList) {
            var files = module.preloadFiles(context.service);
            // A null result means the module has no preload files, and no cache is prepared for
            // it.
            if (files == null)
                continue;

            // Uses the same path derivation as LoadModule.start, which is how that method finds
            // this cache.
            var name = module.getName().toLowerCase().replace(" ", "_");
            var cacheFileName = "/modules/" + name + ".dat";

            System.out.println("\n\nPRELOADING MODULE " + name);
            prepareCache(module, cacheFileName);

            for (var file : files) {
                file.load();
            }
        }
    }
}
