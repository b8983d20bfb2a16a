/*
 * Event carrying the inventory item involved, in a final field.
 */
package modules.core.events;

import dot.data.items.InventoryItem;

public class PlayerHarvestsFeatureEvent {

	public final InventoryItem item;
	
	public PlayerHarvestsFeatureEvent(InventoryItem item) {
		this.item = item;
	}
	
}
