/*
 * Carries the right-clicked item button for which a handler builds a favorite and take context
 * menu.
 */
package dot.gui.storage.events;

import dot.data.items.ItemStack;
import dot.gui.inventory.ItemButton;

public class StorageRightClickStorageItemEvent {

	public final ItemButton<ItemStack> childItem;

	public StorageRightClickStorageItemEvent(ItemButton<ItemStack> childItem) {
		this.childItem = childItem;
	}
}
