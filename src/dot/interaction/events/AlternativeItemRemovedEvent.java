/*
 * Carries the inventory item removed as an alternative item; the field is not final and can be
 * reassigned.
 */
package dot.interaction.events;

import dot.data.items.InventoryItem;

public class AlternativeItemRemovedEvent {
    public InventoryItem item;

    public AlternativeItemRemovedEvent(InventoryItem item) {
        this.item = item;
    }
}
