/*
 * Carries the dropped item stacks and the entity that dropped them. The list is stored by
 * reference, so later changes to it are visible to listeners.
 */
package dot.events;

import dot.data.items.ItemStack;
import dot.engine.component.Entity;

import java.util.ArrayList;

public class EntityDroppedItemsEvent {

    public EntityDroppedItemsEvent(ArrayList<ItemStack> items, Entity entity) {
        super();
        this.items = items;
        this.entity = entity;
    }

    public ArrayList<ItemStack> items;

    public Entity entity;

}
