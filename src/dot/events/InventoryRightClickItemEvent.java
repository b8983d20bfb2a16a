/*
 * Event carrying the right-clicked inventory item; the field remains assignable.
 */
package dot.events;

import dot.data.items.InventoryItem;

public class InventoryRightClickItemEvent {

	public InventoryRightClickItemEvent(InventoryItem item) {
		this.item = item;
	}

	public InventoryItem item;
}
