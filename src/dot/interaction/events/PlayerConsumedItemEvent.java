/*
 * Reports an item that was consumed, together with effect results pairing a string with a success
 * flag, and an optional target entity. The shorter constructors chain down to the full one.
 */
package dot.interaction.events;

import dot.data.items.ItemData;
import dot.engine.component.Entity;

import dalrovel.Tuple;

import java.util.ArrayList;

public class PlayerConsumedItemEvent {
    public final ItemData item;
    public final ArrayList<Tuple<String, Boolean>> effectResults;
    public Entity target;

    public PlayerConsumedItemEvent(ItemData item, ArrayList<Tuple<String, Boolean>> effectResults, Entity target) {
        this.item = item;
        this.target = target;
        this.effectResults = effectResults;
    }
    /**
     * Starts with a new empty result list, never null, which callers may add to.
     */
    public PlayerConsumedItemEvent(ItemData item, Entity target) {
        this(item, new ArrayList<>(), target);
    }
    /**
     * Leaves target null, for consumption with no target entity.
     */
    public PlayerConsumedItemEvent(ItemData item) {
        this(item,null);
    }
}
