/*
 * Carries the clicked item button whose stack a left-click handler takes out of the storage pane.
 */
package dot.gui.storage.events;

import dot.data.items.ItemStack;
import dot.gui.inventory.ItemButton;

public class StorageLeftClickStorageItemEvent {

	public final ItemButton<ItemStack> childItem;

	public StorageLeftClickStorageItemEvent(ItemButton<ItemStack> childItem) {
		this.childItem = childItem;
	}
}
