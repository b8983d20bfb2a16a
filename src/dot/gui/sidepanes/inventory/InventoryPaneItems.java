/*
 * Lists the player's inventory as scrollable item buttons whose clicks become events on the bus.
 * The constructor restores the item filter stored on the game context service. createItemButton
 * wires each button's left, right and modified clicks to fire drop or click events for that
 * button's item.
 */
package dot.gui.sidepanes.inventory;

import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.data.items.ItemFilterCategory;
import dot.data.items.ItemStack;
import dot.deployment.localization.JavaScanner;
import dot.events.InventoryLeftClickItemEvent;
import dot.events.InventoryRightClickItemEvent;
import dot.gui.inventory.ItemButton;
import dot.gui.inventory.ScrollableInventoryItems;
import dot.gui.inventory.ScrollableStackItems;
import dot.interaction.events.PlayerInputDropItemEvent;
import dot.items.PlayerInventorySortType;
import dot.render.Redrawable;

import dalrovel.eventbus.EventBus;
import dalrovel.input.KeyHandler;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Map;

public class InventoryPaneItems extends ScrollableInventoryItems<ItemButton<ItemStack>> implements Redrawable
{

    /**
     * Maps each sort type to the comparator that orders inventory items. Type and Weight compare
     * the items' stacks, while Favorite and Name compare items directly. Map.of rejects duplicate
     * keys, and any sort type outside these four gets null from get.
     */
    public static final EnumMap<PlayerInventorySortType, Comparator<InventoryItem>> sortMap = new EnumMap<>(Map.of(
            PlayerInventorySortType.Favorite, InventoryItem.favouriteComparator,
            PlayerInventorySortType.Type, Comparator.comparing((inventoryItem -> inventoryItem.itemStack), ItemStack.typeComparator),
            PlayerInventorySortType.Name, InventoryItem.nameComparator,
            PlayerInventorySortType.Weight, Comparator.comparing((inventoryItem) -> inventoryItem.itemStack, ItemStack.weightComparator)
    ));
    public InventoryPaneItems(final GameContextService service, final int x, final int y, final int width, final int height)
    {
        super(service, x, y, width, height, false);
        textIfEmpty = JavaScanner.M("No items in selected category");

        // getFromValue may yield null for the stored value. The filter then stays at whatever the
        // superclass set.
        ItemFilterCategory filter = ItemFilterCategory.getFromValue(service.inventoryFilter);
        if (filter != null)
        {
            this.filter = filter;
        }
    }

    @Override
    protected ItemButton<ItemStack> createItemButton(int x, int y, InventoryItem item, BufferedImage icon)
    {
        KeyHandler keyHandler = service.keyHandler;
        ItemButton<ItemStack> itemButton = super.createItemButton(x, y, item, icon);

        ItemStack itemStack = item.itemStack;

        itemButton.leftClickAction = () -> {
            // The control key is read when the click happens, not when the button is made. With
            // control held, a left click drops the amount howManyToTakeFromStack picks for this
            // stack; otherwise it fires a plain left-click event.
            if (keyHandler.isPressed(KeyEvent.VK_CONTROL))
            {
                int amount = ScrollableStackItems.howManyToTakeFromStack(service, itemStack);
                EventBus.fire(new PlayerInputDropItemEvent(item, amount));
            }
            else
            {
                EventBus.fire(new InventoryLeftClickItemEvent(item));
            }
        };

        itemButton.rightClickAction = () -> {
            EventBus.fire(new InventoryRightClickItemEvent(item));
        };

        // A modified click always drops, computing the amount the same way as control plus left
        // click.
        itemButton.modifiedClickAction = () -> {
            int amount = ScrollableStackItems.howManyToTakeFromStack(service, itemStack);
            EventBus.fire(new PlayerInputDropItemEvent(item, amount));
        };

        return itemButton;
    }



}
