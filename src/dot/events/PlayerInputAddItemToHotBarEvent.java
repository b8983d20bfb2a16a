/*
 * Carries the inventory item that input asked to add to the hot bar.
 */
package dot.events;

import dot.data.items.InventoryItem;

public class PlayerInputAddItemToHotBarEvent {

	public final InventoryItem item;

	public PlayerInputAddItemToHotBarEvent(InventoryItem item) {
		this.item = item;
	}

}
