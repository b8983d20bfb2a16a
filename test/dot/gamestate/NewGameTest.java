/*
 * Starts a new game, checks it begins in the starter dungeon, then presses numpad movement keys
 * one at a time until one moves the player. A key counts as a move once the player is back in the
 * Waiting state on a different tile, and the test then checks the step was one tile and passed
 * game time.
 */
package dot.gamestate;

import dalrovel.map.MapPosition;
import dot.GameContextService;
import dot.interaction.playerstate.PlayerState;
import org.junit.jupiter.api.Test;

import java.awt.event.KeyEvent;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Starts the game as "-nosteam -skip_class_selection -new_game" does (Main calls GameStateService.newGame()),
 * in its window, with the module caches the build made, and plays one numpad step in the starter dungeon.
 */
class NewGameTest {

    @Test
    void newGameStartsInStarterDungeonAndNumpadMovesThePlayer() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");
        assertEquals("temple_dungeon_ineo", service.currentZone.dungeonKey);

        MapPosition start = service.player.getMapPosition();
        int startTicks = service.worldTime.ticks;
        // The four orthogonal keys are tried before the diagonals, and the loop stops at the first
        // key that moves the player, so a blocked direction only costs that key's wait.
        int[] numpad = {KeyEvent.VK_NUMPAD2, KeyEvent.VK_NUMPAD4, KeyEvent.VK_NUMPAD6, KeyEvent.VK_NUMPAD8,
                KeyEvent.VK_NUMPAD1, KeyEvent.VK_NUMPAD3, KeyEvent.VK_NUMPAD7, KeyEvent.VK_NUMPAD9};
        for (int key : numpad) {
            NewGame.press(key);
            // The lambda returns true only when the player is Waiting again and off the start
            // tile, and null otherwise; a null result after the 3,000 ms wait sends the loop on to
            // the next key.
            Boolean moved = NewGame.waitFor(() -> service.playerStateService.inState(PlayerState.Waiting)
                    && !service.player.getMapPosition().equals(start) ? true : null, 3_000);
            if (moved != null) {
                break;
            }
        }

        MapPosition end = service.player.getMapPosition();
        assertNotEquals(start, end);
        // This is the larger of the two axis distances, so a diagonal counts as one step: from
        // (5,5) to (6,4) it gives max(1, 1) = 1.
        assertEquals(1, Math.max(Math.abs(end.x - start.x), Math.abs(end.y - start.y)));
        assertTrue(service.worldTime.ticks > startTicks, "the step passes a turn");
    }
}
