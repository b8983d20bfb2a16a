/*
 * Event carrying the item stack the player dropped; the field remains assignable.
 */
package dot.events;

import dot.data.items.ItemStack;

public class PlayerDroppedItemEvent {
	public PlayerDroppedItemEvent(ItemStack i) {
		this.item = i;
	}

	public ItemStack item;
}
