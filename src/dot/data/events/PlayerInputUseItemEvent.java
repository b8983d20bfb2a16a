/*
 * Carries, in two final fields, the inventory item and the action chosen when the player uses that
 * item.
 */
package dot.data.events;

import dot.data.items.InventoryItem;
import dot.data.items.ItemAction;

public class PlayerInputUseItemEvent {
    public final InventoryItem item;
    public final ItemAction action;

    public PlayerInputUseItemEvent(InventoryItem item, ItemAction action) {
        this.item = item;
        this.action = action;
    }
}
