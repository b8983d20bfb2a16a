/*
 * Event for an unequipped inventory item that records whether player input caused it and whether
 * it is part of a swap.
 */
package dot.interaction.events;

import dot.data.items.InventoryItem;

public class ItemUnequipEvent {
    public InventoryItem item;
    public final boolean causedByPlayerInput;
    /**
     * Both constructors set this false, and it is not final, so whoever builds the event must set
     * it afterwards to mark a swap.
     */
    public boolean isSwap;

    public ItemUnequipEvent(InventoryItem item) {
        this.item = item;
        causedByPlayerInput = true;
        isSwap = false;
    }

    public ItemUnequipEvent(InventoryItem item, boolean causedByPlayerInput) {
        this.item = item;
        this.causedByPlayerInput = causedByPlayerInput;
        this.isSwap = false;
    }
}
