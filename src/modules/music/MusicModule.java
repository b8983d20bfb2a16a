/*
 * Registers the music module with the module loader. load returns a ModuleData holding two file
 * loaders: one for the track list XML and one for the music package XML. preloadFiles contributes
 * nothing, and the cache setting is Standard.
 */
package modules.music;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.IFileLoader;
import dot.loading.fileloader.MusicFileLoader;
import dot.loading.fileloader.MusicPackagesLoader;

import java.util.ArrayList;

public class MusicModule implements IModuleLoader {

    @Override
    public String getName() {
        return JavaScanner.M("Music");
    }

    @Override
    public ModuleCacheSetting getCacheSetting() {
        return ModuleCacheSetting.Standard;
    }

    @Override
    public ArrayList<IFileLoader> preloadFiles(GameContextService context) {
        // Returns null rather than a list, so every file this module supplies comes from load.
        return null;
    }

    @Override
    public ModuleData load(GameContextService context) {
        ModuleData result = new ModuleData();

        result.files.add(new MusicFileLoader("/modules/music/data/musicTracks.xml"));
        result.files.add(new MusicPackagesLoader("/modules/music/data/musicPackages.xml"));

        return result;
    }
}
