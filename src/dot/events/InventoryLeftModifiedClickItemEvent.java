/*
 * Event carrying the inventory item that received a modified left click.
 */
package dot.events;

import dot.data.items.InventoryItem;

public class InventoryLeftModifiedClickItemEvent {
	
	public InventoryLeftModifiedClickItemEvent(InventoryItem item) {
		this.item  = item;
	}

	public InventoryItem item;
}
