/*
 * Lets game code turn text into the current language and switch languages at run time. localize
 * picks a bundle through getBundle, using the root bundle when the requested one is missing, and
 * asks it for the text. setLanguage releases the old bundle's text, records the new key in
 * GameSettings, loads that bundle's data and refreshes fonts, title and GUI; cycleLanguage and
 * developerLanguageSwitch step through the sorted bundles and then call it.
 */
package dalrovel.localization;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.data.localization.LocalizationBundleBank;
import dot.gui.DefinedFonts;
import dot.interaction.notification.NotificationType;
import dot.loading.loaders.LoadLocalizationBundleModule;
import dot.loading.loaders.LoadingContext;

import dalrovel.Logger;
import dalrovel.StringUtils;
import dalrovel.annotations.NotNull;
import dalrovel.gui.GuiManager;
import dalrovel.input.KeyHandler;

import java.awt.event.KeyEvent;
import java.util.Set;

public class LocalizationService {

    private GameContextService service;

    public LocalizationService(GameContextService service) {
        this.service = service;
    }

    /**
     * Returns null only when localization is disabled or the root bundle cannot be found either.
     */
    public LocalizationBundle getBundle(String localizationKey) {
        if (GameSettings.localizationDisabled) {
            return null;
        }
        String bundleKey = localizationKey;
        var bundle = LocalizationBundleBank.instance.getSafeWithWarning(bundleKey);
        if (bundle == null || GameSettings.isWikiMode) {  // Wiki entries are in English.
            bundleKey = LocalizationBundle.rootKey;
            bundle = LocalizationBundleBank.instance.getSafeWithWarning(bundleKey);
        }
        return bundle;
    }

    /**
     * With localization disabled the input is not treated as a key; it is only passed through
     * loadXmlText.
     */
    public String localize(String localizationKey, String string) {
        var bundle = this.getBundle(localizationKey);
        if (bundle == null) {
            return StringUtils.loadXmlText(string);
        }
        return bundle.localize(string);
    }

    public String localize(String string) {
        return this.localize(GameSettings.localizationKey, string);
    }

    /**
     * Returns false only when the requested key is unknown and the bank holds no bundles at all;
     * an unknown key otherwise switches to the root language.
     */
    public boolean setLanguage(@NotNull String languageKey) {
        var gameStateManager = service.gameStateManager;
        var notificationService = service.notificationService;
        // Choosing the current language again returns at once, with no reload, refresh or
        // notification.
        if (StringUtils.isEqual(GameSettings.localizationKey, languageKey)) {
            return true;
        }

        // The root bundle's text is never cleared, because it backs every fallback and the
        // transliteration view.
        if (!StringUtils.isEqual(GameSettings.localizationKey, LocalizationBundle.rootKey)) {
            LocalizationBundle bundleBefore =
                    LocalizationBundleBank.instance.getSafeWithWarning(GameSettings.localizationKey);
            if (bundleBefore != null) {
                bundleBefore.localizationMap.clear();  // free language resources
            }
        }

        LocalizationBundle bundleAfter = LocalizationBundleBank.instance.getSafeWithWarning(languageKey);
        if (bundleAfter == null) {
            Logger.warning("Unknown language key '" + languageKey + "'.");
            if (LocalizationBundleBank.instance.items.isEmpty()) {
                Logger.warning("No localization data.");
                return false;
            }
            languageKey = LocalizationBundle.rootKey;
            bundleAfter = LocalizationBundleBank.instance.getSafeWithWarning(LocalizationBundle.rootKey);
        }
        // localize(String) reads this setting, so text produced from here on uses the new
        // language.
        GameSettings.localizationKey = languageKey;

        // The root bundle needs no load step here; any other bundle gets its text reloaded, since
        // it was cleared when it was last left.
        if (!StringUtils.isEqual(GameSettings.localizationKey, LocalizationBundle.rootKey)) {
            LoadingContext context = new LoadingContext(service);
            new LoadLocalizationBundleModule(languageKey).start(context);
        }

        DefinedFonts.localizeFonts();

        if (gameStateManager != null) {
            gameStateManager.setTitle();
        }

        GuiManager.refreshEverything();

        String languageString;
        // The root bundle can also be missing after the fallback above, so a fixed name is shown
        // then.
        if (bundleAfter == null) {
            languageString = "English";
        } else {
            languageString = bundleAfter.name;
        }
        notificationService.addMessage(
                GameContextService.L("Switched to language '%1$s'.", languageString),
                NotificationType.Standard);

        return true;
    }

    /**
     * Bundles are sorted by sortKey, and outside developer mode only keys in languageKeySet take
     * part.
     */
    public void cycleLanguage(int direction) {
        var localizationBundleStream = LocalizationBundleBank.instance.items.values().stream().sorted();
        if (!GameSettings.developerMode) {
            localizationBundleStream = localizationBundleStream
                    .filter(localizationBundle -> languageKeySet.contains(localizationBundle.key));
        }
        var localizationBundles = localizationBundleStream.toArray(LocalizationBundle[]::new);
        // If the current key is not in the list, stepping starts from index 0.
        int currentIndex = 0;
        for (int i = 0; i < localizationBundles.length; i++) {
            if (localizationBundles[i].key.equals(GameSettings.localizationKey)) {
                currentIndex = i;
                break;
            }
        }
        // floorMod wraps in both directions: with three bundles, index 0 and direction -1 give
        // index 2.
        int index = Math.floorMod(currentIndex + direction, localizationBundles.length);
        var localizationBundle = localizationBundles[index];
        this.setLanguage(localizationBundle.key);
    }

    public void cycleLanguage() {
        this.cycleLanguage(1);
    }

    /**
     * Returns true only when a language change was triggered, which needs localization enabled,
     * debug and developer mode on, and Ctrl held.
     */
    public boolean developerLanguageSwitch(int keyCode) {
        KeyHandler keyHandler = service.keyHandler;
        if (GameSettings.localizationDisabled || !GameSettings.debugMode || !GameSettings.developerMode
                || !keyHandler.isPressed(KeyEvent.VK_CONTROL)) {
            return false;
        }

        int direction = switch (keyCode) {
            case KeyEvent.VK_PAGE_UP, KeyEvent.VK_UP, KeyEvent.VK_LEFT, KeyEvent.VK_K -> -1;
            case KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_RIGHT, KeyEvent.VK_L -> 1;
            default -> 0;
        };

        if (direction == 0) {
            return false;
        }
        this.cycleLanguage(direction);
        return true;
    }

    public static final Set<String> noSpaceWrappingSet = Set.of("ja", "zh");

    /**
     * True only when localization is enabled and the current key is in noSpaceWrappingSet.
     */
    public static boolean noSpaceWrapping() {
        return !GameSettings.localizationDisabled && noSpaceWrappingSet.contains(GameSettings.localizationKey);
    }

    /**
     * Outside developer mode, cycleLanguage offers only bundles whose key is in this set.
     */
    public static final Set<String> languageKeySet = Set.of(
            LocalizationBundle.rootKey,
            "cs",   // Czech
            "de",   // German
            "es",   // Spanish
            "fr",   // French
            "hu",   // Hungarian
            "it",   // Italian
            "ja",   // Japanese
            "ko",   // Korean
            "nl",   // Dutch
            "pl",   // Polish
            "pt",   // Portuguese
            "ru",   // Russian
            "th",   // Thai
            "tr",   // Turkish
            "uk",   // Ukrainian
            "zh"    // Chinese
    );

}
