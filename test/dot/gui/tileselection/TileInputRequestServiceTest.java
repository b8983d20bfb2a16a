/*
 * Starts a keyboard tile selection over a list holding only the player, whose action starts a
 * second selection with the same targets. The second selection's action sets a flag. Finishing the
 * first selection with a valid result must leave a selection running, and finishing again must run
 * the second action.
 */
package dot.gui.tileselection;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.gamestate.NewGame;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.*;

/**
 * In the starter dungeon, a selection whose action starts the next selection, as a chained ability does, leaves that
 * next selection active once the first one finishes.
 */
class TileInputRequestServiceTest {

    @Test
    void aSelectionStartedByTheActionIsKept() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        boolean chainedRan = NewGame.onGameThread(() -> {
            TileInputRequestService selection = service.tileInputRequestService;
            ArrayList<Entity> targets = new ArrayList<>();
            targets.add(service.player);
            boolean[] ran = {false};
            selection.selectKeyboardCustomTile((position, result) ->
                    selection.selectKeyboardCustomTile((p, r) -> ran[0] = true, targets, null), targets, null);

            TargetSelectionResult first = new TargetSelectionResult();
            first.validSelection = true;
            // If finishing cleared the selecting state after calling the action, the chained
            // selection started inside it would be lost and the next finish would not reach its
            // action.
            selection.finishSelection(first);
            assertTrue(selection.isSelecting(), "the chained selection is still active");

            TargetSelectionResult second = new TargetSelectionResult();
            second.validSelection = true;
            selection.finishSelection(second);
            return ran[0];
        });

        assertTrue(chainedRan, "finishing the chained selection runs its action");
    }
}
