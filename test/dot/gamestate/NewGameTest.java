package dot.gamestate;

import dalrovel.map.MapPosition;
import dot.GameContextService;
import dot.Main;
import dot.gamestate.state.dungeon.DungeonGameState;
import dot.interaction.playerstate.PlayerState;
import org.junit.jupiter.api.Test;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Starts the game as "-nosteam -skip_class_selection -new_game" does (Main calls GameStateService.newGame()),
 * in its window, with the module caches the build made, and plays one numpad step in the starter dungeon.
 */
class NewGameTest {

    @Test
    void newGameStartsInStarterDungeonAndNumpadMovesThePlayer() throws Exception {
        Thread game = new Thread(() -> Main.main(new String[] {"-nosteam", "-skip_class_selection", "-new_game"}));
        game.setDaemon(true);
        game.start();

        GameContextService service = waitFor(() -> {
            GameContextService s = GameContextService.serviceLocator;
            boolean ready = s != null && Main.Instance != null && Main.Instance.currentGameState instanceof DungeonGameState
                    && s.playerStateService.inState(PlayerState.Waiting);
            return ready ? s : null;
        }, 240_000);
        assertNotNull(service, "the new game reaches the dungeon");
        assertEquals("temple_dungeon_ineo", service.currentZone.dungeonKey);

        MapPosition start = service.player.getMapPosition();
        int startTicks = service.worldTime.ticks;
        int[] numpad = {KeyEvent.VK_NUMPAD2, KeyEvent.VK_NUMPAD4, KeyEvent.VK_NUMPAD6, KeyEvent.VK_NUMPAD8,
                KeyEvent.VK_NUMPAD1, KeyEvent.VK_NUMPAD3, KeyEvent.VK_NUMPAD7, KeyEvent.VK_NUMPAD9};
        for (int key : numpad) {
            press(key);
            Boolean moved = waitFor(() -> service.playerStateService.inState(PlayerState.Waiting)
                    && !service.player.getMapPosition().equals(start) ? true : null, 3_000);
            if (moved != null) {
                break;
            }
        }

        MapPosition end = service.player.getMapPosition();
        assertNotEquals(start, end);
        assertEquals(1, Math.max(Math.abs(end.x - start.x), Math.abs(end.y - start.y)));
        assertTrue(service.worldTime.ticks > startTicks, "the step passes a turn");
    }

    private static void press(int keyCode) {
        Main window = Main.Instance;
        for (KeyListener listener : window.getKeyListeners()) {
            listener.keyPressed(new KeyEvent(window, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
            listener.keyReleased(new KeyEvent(window, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
        }
    }

    private static <T> T waitFor(Supplier<T> condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            T value = condition.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        return null;
    }
}
