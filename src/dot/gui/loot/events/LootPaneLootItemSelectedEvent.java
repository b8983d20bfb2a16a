/*
 * Fired on a left or modified click of a loot entry, carrying the stack to take from.
 */
package dot.gui.loot.events;

import dot.data.items.ItemStack;

public class LootPaneLootItemSelectedEvent {
	
	public final ItemStack itemStack;
	
	
	public LootPaneLootItemSelectedEvent(ItemStack itemStack) {
		this.itemStack = itemStack;
	}
	
}
