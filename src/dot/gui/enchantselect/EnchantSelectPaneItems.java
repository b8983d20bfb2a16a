/*
 * Collects the weapons and armour that can be enchanted and shows them as selectable buttons,
 * split into equipped and unequipped groups. An item qualifies only if it is identified, is not a
 * quest item and has no enchantment yet. When a specific enchantment is given, the enchanting
 * service must also support the item. Each button's left click fires EnchantSelectClickItemEvent
 * instead of changing the selection itself.
 */
package dot.gui.enchantselect;

import dot.GameContextService;
import dot.data.enchantments.Enchantment;
import dot.data.items.InventoryItem;
import dot.data.items.ItemStack;
import dot.deployment.localization.JavaScanner;
import dot.gui.enchantselect.events.EnchantSelectClickItemEvent;
import dot.gui.inventory.ItemButton;
import dot.gui.inventory.SelectableInventoryItems;
import dot.gui.sidepanes.inventory.InventoryPaneItems;
import dot.interaction.enchantments.EnchantingService;
import dot.items.PlayerInventory;
import dot.items.PlayerInventorySortType;
import dot.render.Redrawable;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class EnchantSelectPaneItems extends SelectableInventoryItems<ItemButton<ItemStack>> implements Redrawable {

    private final Enchantment specificEnchantment;

    // =========================================================================
    // constructors
    // =========================================================================
    public EnchantSelectPaneItems(GameContextService service, int x, int y, int width, int height, Enchantment specificEnchantment) {
        super(service, x, y, width, height);

        // The message shows when no item passes the filters below.
        textIfEmpty = JavaScanner.M("No enchantable items");

        EnchantingService enchantingService = this.service.enchantingService;
        PlayerInventory playerInventory = this.service.playerInventory;
        this.specificEnchantment = specificEnchantment;

        Stream<InventoryItem> itemStream = playerInventory.streamWeaponsAndArmor()
                .filter(item -> item.itemStack.isIdentified)
                .filter(item -> !item.itemStack.isQuestItem)
                .filter(item -> item.itemStack.enchantment == null);
        if (this.specificEnchantment != null) {
            itemStream = itemStream.filter(item -> enchantingService.supportsItem(this.specificEnchantment, item.itemStack));
        }
        // This uses the player's inventory sort settings and the inventory pane's sort map, so the
        // items appear in the same order as in the inventory.
        Comparator<InventoryItem> comparator = PlayerInventorySortType.comparator(playerInventory.sortTypes, InventoryPaneItems.sortMap);
        Map<Boolean, ArrayList<InventoryItem>> enchantableItems = itemStream
                .sorted(comparator)
                .collect(Collectors.partitioningBy(item -> item.isEquipped || item.isAlternate, Utils.toArrayList()));

        equippedItems = enchantableItems.get(true);
        unequippedItems = enchantableItems.get(false);

        // The scrollbar check runs once both lists are filled and before the buttons are drawn.
        super.checkNeedScrollbar();

        refresh();
    }

    // =========================================================================
    // protected instance methods
    // =========================================================================
    @Override
    protected ItemButton<ItemStack> createItemButton(int x, int y, InventoryItem item, BufferedImage icon) {
        ItemButton<ItemStack> itemButton = super.createItemButton(x, y, item, icon);
        // The click only fires an event. The pane's itemSelected handler toggles this button,
        // clears the others and enables Accept.
        itemButton.leftClickAction = () -> EventBus.fire(new EnchantSelectClickItemEvent(itemButton));
        return itemButton;
    }
}
