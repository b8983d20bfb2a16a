/*
 * Fired on a right click of a loot entry, carrying the clicked stack so a context menu of loot
 * amounts can be built for it.
 */
package dot.gui.loot.events;

import dot.data.items.ItemStack;

public class LootPaneLootItemRightClickedEvent {

	
	public final ItemStack itemStack;
	
	public LootPaneLootItemRightClickedEvent(ItemStack itemStack) {
		this.itemStack = itemStack;
	}
	
}
