/*
 * Loading step for one localization bundle, identified by a key that defaults to "root". Its
 * descriptions name the bundle when LocalizationBundleBank already holds it. start may return
 * without loading anything; otherwise it wraps a LocalizationBundleModule in LoadModule and runs
 * it with the given context.
 */
package dot.loading.loaders;

import dot.GameContextService;
import dot.data.debug.CacheSetting;
import dot.data.debug.GameSettings;
import dot.data.localization.LocalizationBundleBank;
import dot.deployment.localization.JavaScanner;
import dot.loading.Loadable;

import dalrovel.StringUtils;
import dalrovel.annotations.NotNull;
import dalrovel.localization.LocalizableText;
import dalrovel.localization.LocalizationBundle;

import modules.localization.LocalizationBundleModule;

public class LoadLocalizationBundleModule implements Loadable {
    @NotNull
    public final String localizationKey;

    public LoadLocalizationBundleModule(@NotNull String localizationKey) {
        this.localizationKey = localizationKey;
    }

    public LoadLocalizationBundleModule() {
        this("root");
    }

    @Override
    public String getDescription() {
        // A null result means the bundle is not in the bank yet, so the generic text is used.
        LocalizationBundle bundle = LocalizationBundleBank.instance.getSafeWithWarning(this.localizationKey);
        if (bundle == null) {//if bundle is loaded then get description otherwise return default M
            return JavaScanner.M("Loading localization");
        } else {
            return "Loading " + bundle.name + " localization";
        }
    }

    @Override
    public LocalizableText getDescriptionText() {
        LocalizationBundle bundle = LocalizationBundleBank.instance.getSafeWithWarning(this.localizationKey);
        if (bundle == null) {//if bundle is loaded then get description otherwise return default T
            return LocalizableText.T("Loading localization");
        } else {
            return LocalizableText.T("Loading %1$s localization", GameContextService.LocalizationDescription.__description__("%1$s is the localization name, e.g. \"Russian (Русский)\"."), bundle.name);
        }
    }

    /**
     * Nothing happens when localization is disabled. When trimming is on and the cache setting is
     * not Create, only "root" and the key in GameSettings.localizationKey are loaded. For example,
     * with key "fr" while the current key is "de", it returns early; with CacheSetting.Create,
     * every bundle loads.
     */
    public void start(LoadingContext context, String localizationDataPath, boolean trimLocalizationData) {
        if (GameSettings.localizationDisabled) {
            return;
        }
        if (trimLocalizationData && GameSettings.cacheSetting != CacheSetting.Create) {
            if (!StringUtils.isEqual(this.localizationKey, "root") && !StringUtils.isEqual(this.localizationKey, GameSettings.localizationKey)) {
                return;
            }
        }
        LocalizationBundleModule localizationBundleModule = new LocalizationBundleModule(localizationKey, localizationDataPath, trimLocalizationData);
        LoadModule moduleLoader = new LoadModule(localizationBundleModule);
        moduleLoader.start(context);
        // Requests a garbage collection once the module has finished loading.
        System.gc();
    }

    @Override
    public void start(LoadingContext context) {
        // The default entry passes a null data path and turns trimming on.
        this.start(context, null, true);
    }
}
