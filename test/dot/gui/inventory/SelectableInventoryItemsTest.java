/*
 * Adds an axe to the player's inventory so the list has a row, builds an enchant-selection item
 * list and starts keyboard navigation on it. It confirms a row is focused, then refreshes the list
 * and reports whether any row is still keyboard-selected.
 */
package dot.gui.inventory;

import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBank;
import dot.data.items.ItemStack;
import dot.gamestate.NewGame;
import dot.gui.enchantselect.EnchantSelectPaneItems;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * An item list navigated with the keyboard and then refreshed, as after equipping an item: a row keeps the focus.
 */
class SelectableInventoryItemsTest {

    @Test
    void aRefreshKeepsTheKeyboardSelection() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        boolean selected = NewGame.onGameThread(() -> {
            service.playerInventory.addItem(new InventoryItem(new ItemStack(ItemBank.instance.get("basic_axe"), 1)));
            EnchantSelectPaneItems items = new EnchantSelectPaneItems(service, 0, 0, 300, 400, null);
            service.keyboardNavigationService.startKeyboardNavigation(items, true);
            assertTrue(items.itemButtons.stream().anyMatch(ItemButton::isKeyboardSelected), "a row has the keyboard focus");
            items.refresh();
            // itemButtons is streamed again after refresh, so this check reads whichever buttons
            // the list holds now, not only the ones seen before.
            return items.itemButtons.stream().anyMatch(ItemButton::isKeyboardSelected);
        });

        assertTrue(selected, "a row still has the keyboard focus after the refresh");
    }
}
