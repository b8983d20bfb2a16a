/*
 * Carries the clicked item button whose stack a left-click handler stores into the storage pane.
 */
package dot.gui.storage.events;

import dot.data.items.ItemStack;
import dot.gui.inventory.ItemButton;

public class StorageLeftClickPlayerItemEvent {

	public final ItemButton<ItemStack> childItem;

	public StorageLeftClickPlayerItemEvent(ItemButton<ItemStack> childItem) {
		this.childItem = childItem;
	}
}
