/*
 * Carries the inventory item that took damage; the reference is final once built.
 */
package dot.interaction.events;

import dot.data.items.InventoryItem;

public class ItemDamagedEvent {
    public final InventoryItem item;

    public ItemDamagedEvent(InventoryItem item) {
        this.item = item;
    }
}
