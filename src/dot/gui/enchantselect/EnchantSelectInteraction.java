/*
 * Builds the two event handlers that EnchantSelectPane registers. One toggles an item button and
 * keeps at most one button selected across the pane's list. The other applies an enchantment to
 * the selected item when the player accepts, then notifies listeners and closes the pane. Both
 * close over the pane and use its item buttons, accept button and enchantment settings.
 */
package dot.gui.enchantselect;

import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.gui.enchantselect.events.EnchantSelectClickItemEvent;
import dot.gui.enchantselect.events.PlayerAcceptEnchantEvent;
import dot.gui.inventory.ItemButton;
import dot.interaction.enchantments.EnchantingService;
import dot.interaction.enchantments.events.PlayerItemEnchantedEvent;
import dot.items.IConsumes;
import dot.sound.SoundService;

import dalrovel.eventbus.EventBus;

public class EnchantSelectInteraction {
    public static IConsumes<EnchantSelectClickItemEvent> itemSelected(EnchantSelectPane parent) {
        return (EnchantSelectClickItemEvent e) -> {
            ItemButton<ItemStack> item = e.item;
            // Toggling lets a second click on the same button deselect it. The loop below then
            // clears every other selected button, redrawing only those that change.
            item.isSelected = !item.isSelected;
            item.redraw();
            for (ItemButton<ItemStack> enchantButton : parent.enchantItems.itemButtons) {
                if (enchantButton != item) {
                    if (enchantButton.isSelected) {
                        enchantButton.isSelected = false;
                        enchantButton.redraw();
                    }
                }
            }

            parent.acceptButton.isEnabled = true;
        };
    }

    public static IConsumes<PlayerAcceptEnchantEvent> playerAccepts(EnchantSelectPane parent) {
        return (PlayerAcceptEnchantEvent e) -> {
            GameContextService service = GameContextService.serviceLocator;
            EnchantingService enchantingService = service.enchantingService;
            SoundService soundService = service.soundService;

            // Only the first selected button is used. If none is selected, the pane closes without
            // enchanting anything.
            ItemButton<ItemStack> selected = parent.enchantItems.itemButtons.stream().filter(x -> x.isSelected).findFirst().orElse(null);
            if (selected == null) {
                parent.close();
                return;
            }

            ItemStack itemStack = selected.itemStack;
            InventoryItem inventoryItem = selected.inventoryItem;

            soundService.playSound("blessing");
            if (parent.specificEnchantment != null) {
                // A fixed enchantment given to the pane is applied directly. Otherwise the service
                // picks one at random.
                enchantingService.applyEnchantment(itemStack, parent.specificEnchantment);
            } else {
                enchantingService.applyRandomEnchantment(itemStack, false);
            }

            // postEnchantAction runs after the enchantment is applied and receives only the item
            // data.
            if (parent.postEnchantAction != null) {
                ItemData itemData = itemStack.itemData;
                parent.postEnchantAction.execute(itemData);
            }

            // The event carries both the inventory entry and the now-enchanted stack, and it fires
            // before the pane closes.
            PlayerItemEnchantedEvent itemEnchantedEvent = new PlayerItemEnchantedEvent(inventoryItem, itemStack);
            EventBus.fire(itemEnchantedEvent);

            parent.close();
        };
    }
}
