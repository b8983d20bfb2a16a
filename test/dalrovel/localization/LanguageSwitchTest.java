package dalrovel.localization;

import dot.GameContextService;
import dot.Main;
import dot.data.debug.GameSettings;
import dot.gamestate.NewGame;
import dot.gamestate.state.mainmenu.MainMenuGameState;
import dot.gui.DefinedFonts;
import dot.options.DefinedOption;
import dot.options.DefinedOptionDropDown;

import org.junit.jupiter.api.Test;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import static org.junit.jupiter.api.Assertions.*;

/** The game's languages in the main menu, as a developer meets them (-debug_settings). */
class LanguageSwitchTest {

    @Test
    void ctrlPageDownInTheMenuSwitchesLanguageAndOptionsListAllSeventeen() throws Exception {
        Thread game = new Thread(() -> Main.main(new String[] {"-nosteam", "-debug_settings"}));
        game.setDaemon(true);
        game.start();
        GameContextService service = NewGame.waitFor(() -> {
            GameContextService s = GameContextService.serviceLocator;
            return s != null && Main.Instance != null && Main.Instance.currentGameState instanceof MainMenuGameState ? s : null;
        }, 240_000);
        assertNotNull(service, "the main menu opens");

        var language = (DefinedOptionDropDown) service.optionsService.getOption(DefinedOption.Language);
        assertEquals(17, language.items.size());

        Main window = Main.Instance;
        for (KeyListener listener : window.getKeyListeners()) {
            listener.keyPressed(new KeyEvent(window, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK,
                    KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
        }
        NewGame.press(KeyEvent.VK_PAGE_DOWN);
        String switched = NewGame.waitFor(() -> "root".equals(GameSettings.localizationKey) ? null : GameSettings.localizationKey, 30_000);
        for (KeyListener listener : window.getKeyListeners()) {
            listener.keyReleased(new KeyEvent(window, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
        }

        // The first language after English in sort order is Chinese.
        assertEquals("zh", switched);
        assertEquals("新游戏", NewGame.onGameThread(() -> service.localizationService.localize("New Game")));
        // The menu's font is now one that can draw it.
        assertEquals(-1, NewGame.onGameThread(() -> DefinedFonts.Text16.canDisplayUpTo("新游戏")));
        // A text the language file leaves out falls back to English.
        assertEquals("Removes %1$s", NewGame.onGameThread(() -> service.localizationService.localize("Removes %1$s_::_N_wounds")));
    }
}
