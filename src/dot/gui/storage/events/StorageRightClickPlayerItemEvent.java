/*
 * Carries the right-clicked item button for which a handler builds a favorite and store context
 * menu.
 */
package dot.gui.storage.events;

import dot.data.items.ItemStack;
import dot.gui.inventory.ItemButton;

public class StorageRightClickPlayerItemEvent {

	public final ItemButton<ItemStack> childItem;

	public StorageRightClickPlayerItemEvent(ItemButton<ItemStack> childItem) {
		this.childItem = childItem;
	}
}
