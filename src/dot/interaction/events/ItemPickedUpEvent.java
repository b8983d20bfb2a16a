/*
 * Carries the picked-up inventory item to listeners of this event.
 */
package dot.interaction.events;

import dot.data.items.InventoryItem;

public class ItemPickedUpEvent {
    public InventoryItem item;

    public ItemPickedUpEvent(InventoryItem item) {
        this.item = item;
    }
}
