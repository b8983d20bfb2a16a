package dot.gui.overworld.overworldHud;

import dot.GameContextService;
import dot.gamestate.NewGame;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The pointer moving over the movement cost box before any movement details are known.
 */
class OverworldMovementCostTest {

    @Test
    void hoveringBeforeMovementDetailsAreSetShowsATooltip() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        boolean handled = NewGame.onGameThread(() -> {
            service.overworldData.movementDetails = null;
            return new OverworldMovementCost(service, 0, 0)._mouseMoved(5, 5);
        });

        assertTrue(handled);
    }
}
