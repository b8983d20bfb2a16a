/*
 * Immutable pair of the clicked inventory item and the entity it is to be used with.
 */
package dot.gui.quickitem.events;

import dot.data.items.InventoryItem;
import dot.engine.component.Entity;

public class QuickItemUseItemEvent {
	public final InventoryItem inventoryItem;
	public final Entity target;
	
	public QuickItemUseItemEvent(InventoryItem inventoryItem, Entity target) {
		this.inventoryItem = inventoryItem;
		this.target = target;
	}
}
