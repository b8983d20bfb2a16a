/*
 * Loads the music module through the same LoadModule path as other modules, then requests a
 * garbage collection.
 */
package dot.loading.loaders;

import dot.deployment.localization.JavaScanner;
import dot.loading.Loadable;

import modules.music.MusicModule;

public class LoadMusicModule implements Loadable {
    
    public String getDescription() {
        return JavaScanner.M("Loading music");
    }

    public void start(LoadingContext context) {
        var musicModule = new MusicModule();
        var moduleLoader = new LoadModule(musicModule);
        moduleLoader.start(context);
        System.gc();
    }
}
