/*
 * Event carrying the inventory item that was removed, in a final field.
 */
package dot.events;

import dot.data.items.InventoryItem;

public class InventoryItemRemovedEvent {
    public InventoryItemRemovedEvent(InventoryItem item) {
        super();
        this.item = item;
    }

    public final InventoryItem item;
}
