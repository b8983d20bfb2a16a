/*
 * Starts a new game, then on the game thread adds an axe to the player's inventory and builds an
 * enchant selection pane. The pane's post-enchant action records whether the axe already carries
 * an enchantment. The test selects the axe's row and feeds the accept event to the interaction.
 * The flag comes back through a one-element array because lambdas can only capture effectively
 * final locals.
 */
package dot.gui.enchantselect;

import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBank;
import dot.data.items.ItemStack;
import dot.gamestate.NewGame;
import dot.gui.enchantselect.events.PlayerAcceptEnchantEvent;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * An enchanting pool's selection with an axe chosen: accepting it runs the pool's action once the axe is enchanted.
 */
class EnchantSelectInteractionTest {

    @Test
    void thePostEnchantActionRunsAfterTheItemIsEnchanted() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        boolean[] enchantedWhenRun = NewGame.onGameThread(() -> {
            ItemStack axe = new ItemStack(ItemBank.instance.get("basic_axe"), 1);
            service.playerInventory.addItem(new InventoryItem(axe));
            boolean[] seen = {false};
            // The action reads axe.enchantment at the moment it runs, so seen[0] is true only if
            // the enchanting happened before the action was called.
            EnchantSelectPane pane = new EnchantSelectPane(service, null, itemData -> seen[0] = axe.enchantment != null);
            // The button is matched by identity with ==, so only the row holding this very stack
            // is selected. orElseThrow fails the test if the pane built no row for it.
            pane.enchantItems.itemButtons.stream().filter(x -> x.itemStack == axe).findFirst().orElseThrow().isSelected = true;
            EnchantSelectInteraction.playerAccepts(pane).consumeEvent(PlayerAcceptEnchantEvent.theEvent);
            assertNotNull(axe.enchantment, "the axe is enchanted");
            return seen;
        });

        assertTrue(enchantedWhenRun[0], "the action sees the enchanted axe");
    }
}
