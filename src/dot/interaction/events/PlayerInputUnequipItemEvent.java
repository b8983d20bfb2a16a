/*
 * Input event carrying the inventory item to unequip; the field is not final.
 */
package dot.interaction.events;

import dot.data.items.InventoryItem;

public class PlayerInputUnequipItemEvent {
    public InventoryItem item;

    public PlayerInputUnequipItemEvent(InventoryItem item) {
        this.item = item;
    }
}
