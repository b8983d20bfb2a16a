/*
 * Input event carrying the inventory item to equip; the field is not final.
 */
package dot.interaction.events;

import dot.data.items.InventoryItem;

public class PlayerInputEquipItemEvent {
    public InventoryItem item;

    public PlayerInputEquipItemEvent(InventoryItem item) {
        this.item = item;
    }
}
