/*
 * Sets debug and headless game settings and builds a context with zoom settings and a localization
 * service. It starts only the cached loadables whose names are in the main-menu list, in the order
 * Main returns them. It then checks that a set of menu images, a font and the menu music package
 * reached their banks.
 */
package dot.loading;

import dalrovel.Tuple;
import dalrovel.localization.LocalizationService;
import dot.GameContextService;
import dot.Main;
import dot.camera.ZoomSettings;
import dot.data.ImageBank;
import dot.data.debug.DebugGameSettings;
import dot.data.debug.GameSettings;
import dot.data.sounds.MusicPackagesBank;
import dot.gui.DefinedFonts;
import dot.loading.loaders.LoadingContext;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class MainMenuLoadTest {

    /** Runs the loadables that Main runs before the main menu, as the debug run reads them (straight from the class path). */
    @Test
    void mainMenuResourcesReachTheirBanks() {
        GameSettings.set(new DebugGameSettings());
        GameSettings.headless = true;
        GameContextService service = new GameContextService();
        service.zoomSettings = new ZoomSettings();
        service.localizationService = new LocalizationService(service);
        LoadingContext context = new LoadingContext(service);

        List<String> menu = List.of("Localization", "Localization_en", "Fonts", "MainMenu", "PreloadFiles", "Sounds", "Music");
        for (Tuple<String, Loadable> loadable : Main.getCachedLoadables()) {
            // Loadables are matched by the name in x and run through y. Any loadable not named in
            // the list is skipped, so the test covers only what the menu needs.
            if (menu.contains(loadable.x)) {
                loadable.y.start(context);
            }
        }

        for (String key : List.of("menu_logo", "panel_background", "mainmenu_border_top", "button_standard_middle",
                "music_button_on", "music_button_off", "ui_polearm_icon_large")) {
            assertNotNull(ImageBank.instance.getImageSafe(key), key);
        }
        assertNotNull(DefinedFonts.FanwoodRegular);
        assertNotNull(MusicPackagesBank.instance.getSafe("menu"));
    }
}
