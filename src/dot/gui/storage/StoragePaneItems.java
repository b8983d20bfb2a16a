/*
 * Scrollable grid of item stacks that forms one column of the storage screen. It turns clicks on
 * its item buttons into EventBus events and uses isStorage to choose between the storage-side and
 * player-side event classes. What happens next is decided by whoever subscribes to those events.
 * The column sorts with the sortTypes list and ItemStack.sortMap it is given.
 */
package dot.gui.storage;

import dot.GameContextService;
import dot.data.items.ItemStack;
import dot.deployment.localization.JavaScanner;
import dot.gui.inventory.ItemButton;
import dot.gui.inventory.ScrollableStackItems;
import dot.gui.storage.events.StorageLeftClickPlayerItemEvent;
import dot.gui.storage.events.StorageLeftClickStorageItemEvent;
import dot.gui.storage.events.StorageRightClickPlayerItemEvent;
import dot.gui.storage.events.StorageRightClickStorageItemEvent;
import dot.items.PlayerInventorySortType;
import dot.render.Redrawable;

import dalrovel.eventbus.EventBus;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class StoragePaneItems extends ScrollableStackItems<ItemStack, ItemButton<ItemStack>>
        implements Redrawable {
    /**
     * True for the container column. It is fixed at construction and read each time a button is
     * created.
     */
    private final boolean isStorage;

    public StoragePaneItems(
            GameContextService service,
            ArrayList<ItemStack> items,
            boolean isStorage,
            int x,
            int y,
            int width,
            int height,
            ArrayList<PlayerInventorySortType> sortTypes) {
        super(service, items, x, y, width, height, true);

        textIfEmpty = JavaScanner.M("No items in selected category");
        this.sortTypes = sortTypes;
        sortMap = ItemStack.sortMap;
        this.isStorage = isStorage;

        // refresh() is called only after the empty text, sortTypes and sortMap have been set, so
        // the first build of buttons uses them.
        refresh();
    }

    @Override
    protected ItemButton<ItemStack> createItemButton(int xAt, int yAt, ItemStack itemStack, BufferedImage icon) {
        ItemButton<ItemStack> itemButton = super.createItemButton(xAt, yAt, itemStack, icon);

        if (isStorage) {
            // Each event carries the clicked button.
            itemButton.leftClickAction = () -> EventBus.fire(new StorageLeftClickStorageItemEvent(itemButton));
            itemButton.rightClickAction = () -> EventBus.fire(new StorageRightClickStorageItemEvent(itemButton));
        } else {
            itemButton.leftClickAction = () -> EventBus.fire(new StorageLeftClickPlayerItemEvent(itemButton));
            itemButton.rightClickAction = () -> EventBus.fire(new StorageRightClickPlayerItemEvent(itemButton));
        }
        // A modified click does exactly what a left click does.
        itemButton.modifiedClickAction = itemButton.leftClickAction;

        return itemButton;
    }
}
