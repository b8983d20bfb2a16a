/*
 * Input request to drop a given amount of an inventory item; amount is stored exactly as passed,
 * with no range check.
 */
package dot.interaction.events;

import dot.data.items.InventoryItem;

public class PlayerInputDropItemEvent {
    public InventoryItem item;
    public int amount;

    public PlayerInputDropItemEvent(InventoryItem item, int amount) {
        this.item = item;
        this.amount = amount;
    }
}
