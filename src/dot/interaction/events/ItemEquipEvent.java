/*
 * Event for an equipped inventory item that also records whether player input caused the equip.
 */
package dot.interaction.events;

import dot.data.items.InventoryItem;

public class ItemEquipEvent {
    public InventoryItem item;
    public boolean causedByPlayerInput;

    /**
     * Defaults causedByPlayerInput to true, so code that equips on its own must use the
     * two-argument form.
     */
    public ItemEquipEvent(InventoryItem item) {
        this.item = item;
        causedByPlayerInput = true;
    }

    public ItemEquipEvent(InventoryItem item, boolean causedByPlayerInput) {
        this.item = item;
        this.causedByPlayerInput = causedByPlayerInput;
    }
}
