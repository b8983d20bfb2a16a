/*
 * Input request to consume an item. It is built either from an inventory item with an optional
 * target entity, or from item data plus an inventory item.
 */
package dot.interaction.events;

import dot.data.items.InventoryItem;
import dot.data.items.ItemData;
import dot.engine.component.Entity;

public class PlayerInputConsumeItemEvent {
    public Entity target;
    public ItemData itemData;
    public InventoryItem item;

    /**
     * Each constructor sets only its own fields and leaves the rest null, so a handler must check
     * target and itemData for null.
     */
    public PlayerInputConsumeItemEvent(InventoryItem item) {
        this.item = item;
    }
    public PlayerInputConsumeItemEvent(InventoryItem item, Entity target) {
        this.item = item;
        this.target = target;
    }

    public PlayerInputConsumeItemEvent(ItemData itemData, InventoryItem item) {
        this.itemData = itemData;
        this.item = item;
    }
}
