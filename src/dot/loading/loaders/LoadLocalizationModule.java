/*
 * Clears the collected localization XML, runs LocalizationModule through LoadModule, then calls
 * LocalizationFileLoader.loadLocalizations with the same trim flag; nothing runs when localization
 * is disabled.
 */
package dot.loading.loaders;

import dot.data.debug.GameSettings;
import dot.deployment.localization.JavaScanner;
import dot.loading.Loadable;
import dot.loading.fileloader.LocalizationFileLoader;

import modules.localization.LocalizationModule;

public class LoadLocalizationModule implements Loadable {

    @Override
    public String getDescription() {
        return JavaScanner.M("Loading localization");
    }

    public void start(LoadingContext context, String localizationDataPath, boolean trimLocalizationData) {
        if (GameSettings.localizationDisabled) {
            return;
        }
        // Cleared first so the map holds only what this run's module adds.
        LocalizationFileLoader.localizationXmlMap.clear();
        LocalizationModule localizationsModule = new LocalizationModule(localizationDataPath, trimLocalizationData);
        LoadModule moduleLoader = new LoadModule(localizationsModule);
        moduleLoader.start(context);
        // This call must come after the module run, which fills the map it reads.
        LocalizationFileLoader.loadLocalizations(trimLocalizationData);
        System.gc();
    }

    @Override
    public void start(LoadingContext context) {
        this.start(context, null, true);
    }
}
