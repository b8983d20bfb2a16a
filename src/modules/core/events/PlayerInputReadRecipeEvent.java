/*
 * Event carrying the inventory item involved, for subscribers to read.
 */
package modules.core.events;

import dot.data.items.InventoryItem;

public class PlayerInputReadRecipeEvent {

	public final InventoryItem item;
	
	public PlayerInputReadRecipeEvent(InventoryItem item) {
		this.item = item;
	}
	
}
