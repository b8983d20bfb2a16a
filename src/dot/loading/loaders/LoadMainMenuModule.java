/*
 * Builds a MainMenuModule, runs it through LoadModule with the given context, then requests a
 * garbage collection.
 */
package dot.loading.loaders;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.Loadable;

import modules.mainmenu.MainMenuModule;

public class LoadMainMenuModule implements Loadable {

    @Override
    public String getDescription() {
        return JavaScanner.M("Loading images");
    }

    @Override
    public void start(LoadingContext context) {
        GameContextService service = GameContextService.serviceLocator;
        MainMenuModule mainMenuModule = new MainMenuModule();
        LoadModule moduleLoader = new LoadModule(mainMenuModule);
        moduleLoader.start(context);
        System.gc();
    }
}
