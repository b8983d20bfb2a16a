/*
 * Input event carrying the inventory item to remove as an alternate item; the field is not final.
 */
package dot.interaction.events;

import dot.data.items.InventoryItem;

public class PlayerInputRemoveAlternateItemEvent {
    public InventoryItem item;

    public PlayerInputRemoveAlternateItemEvent(InventoryItem item) {
        this.item = item;
    }
}
