package dot.gamestate;

import dot.GameContextService;
import dot.Main;
import dot.data.MapZone;
import dot.data.overworld.OverworldLocation;
import dot.gamestate.state.dungeon.DungeonGameState;
import dot.gamestate.transition.enterdungeon.DungeonEntryDetails;
import dot.interaction.playerstate.PlayerState;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Test helper: starts the game in its window as "-nosteam -skip_class_selection -new_game" does (Main calls
 * GameStateService.newGame()), with the module caches the build made, and waits for the starter dungeon.
 * State changes go through {@link #onGameThread} so they run on the game loop's thread, as the game's own do.
 */
public final class NewGame {

    private NewGame() {
    }

    public static GameContextService start() throws InterruptedException {
        Thread game = new Thread(() -> Main.main(new String[] {"-nosteam", "-skip_class_selection", "-new_game"}));
        game.setDaemon(true);
        game.start();
        return waitFor(() -> {
            GameContextService s = GameContextService.serviceLocator;
            boolean ready = s != null && Main.Instance != null && Main.Instance.currentGameState instanceof DungeonGameState
                    && s.playerStateService.inState(PlayerState.Waiting);
            return ready ? s : null;
        }, 240_000);
    }

    /** Enters the location as walking onto it does (no autosave, no time passed); true once the player waits there. */
    public static boolean enter(GameContextService service, OverworldLocation location) throws Exception {
        onGameThread(() -> {
            DungeonEntryDetails details = new DungeonEntryDetails();
            details.enterLocation = location;
            details.autoSave = false;
            details.passTime = false;
            service.gameStateService.enterDungeon(details);
            return null;
        });
        return waitFor(() -> {
            MapZone zone = service.currentZone;
            return zone != null && location.dungeon.key.equals(zone.dungeonKey) && Main.Instance.currentGameState instanceof DungeonGameState
                    && service.playerStateService.inState(PlayerState.Waiting) ? true : null;
        }, 120_000) != null;
    }

    /** Runs the call on the game loop's thread before its next frame and returns its result. */
    public static <T> T onGameThread(Callable<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Main.Instance.onNext(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    public static void press(int keyCode) {
        Main window = Main.Instance;
        for (KeyListener listener : window.getKeyListeners()) {
            listener.keyPressed(new KeyEvent(window, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
            listener.keyReleased(new KeyEvent(window, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
        }
    }

    public static <T> T waitFor(Supplier<T> condition, long timeoutMillis) throws InterruptedException {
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
