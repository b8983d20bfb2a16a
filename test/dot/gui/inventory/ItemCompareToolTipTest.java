/*
 * Builds tooltips for an apple and for bread on the game thread and checks that they fit the
 * screen one above the other. It then passes both to an ItemCompareToolTip and checks afterwards
 * that the second tooltip sits below the first, at the same x.
 */
package dot.gui.inventory;

import dot.GameContextService;
import dot.data.items.ItemBank;
import dot.data.items.ItemStack;
import dot.gamestate.NewGame;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Comparing two items whose tooltips fit the screen one above the other: they are stacked.
 */
class ItemCompareToolTipTest {

    @Test
    void tooltipsThatFitTheScreenHeightAreStacked() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        ItemToolTip[] tips = NewGame.onGameThread(() -> {
            ItemToolTip first = new ItemToolTip(0, 0, new ItemStack(ItemBank.instance.get("apple"), 1), service);
            ItemToolTip second = new ItemToolTip(0, 0, new ItemStack(ItemBank.instance.get("bread"), 1), service);
            // This precondition makes the stacked layout the case under test. For example, heights
            // of 120 and 150 need a screen at least 272 pixels high, the two heights plus a
            // two-pixel gap.
            assertTrue(first.shape.height + second.shape.height + 2 <= service.gameStateManager.getScreenHeight(),
                    "both fit the screen one above the other");
            new ItemCompareToolTip(0, 0, first, second);
            return new ItemToolTip[] {first, second};
        });

        assertEquals(tips[0].shape.x, tips[1].shape.x, "the second is below the first, not beside it");
        // The expected y assumes the first tip ends up at y zero, with a two-pixel gap before the
        // second.
        assertEquals(tips[0].shape.height + 2, tips[1].shape.y);
    }
}
