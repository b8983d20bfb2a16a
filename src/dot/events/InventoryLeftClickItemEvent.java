/*
 * Event carrying the left-clicked inventory item; the field remains assignable.
 */
package dot.events;

import dot.data.items.InventoryItem;

public class InventoryLeftClickItemEvent {

	public InventoryLeftClickItemEvent(InventoryItem item) {
		this.item = item;
	}

	public InventoryItem item;
}
