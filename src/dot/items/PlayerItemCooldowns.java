/*
 * Tracks a remaining count per item, keyed by the item's key so items sharing a key share a
 * cooldown; absent entries read as 0.
 */
package dot.items;

import dot.data.items.ItemData;
import dot.items.events.ItemCooldownsReducedEvent;

import dalrovel.eventbus.EventBus;

import java.util.HashMap;

public class PlayerItemCooldowns
{
    public HashMap<String, Integer> itemCooldowns = new HashMap<>();

    public PlayerItemCooldowns() {

    }

    public int getCooldown(ItemData itemData) {
        Integer cooldown = itemCooldowns.get(itemData.key);
        if(cooldown == null) return 0;
        return cooldown;
    }

    public void setCooldown(ItemData itemData, int cooldown) {
        itemCooldowns.put(itemData.key, cooldown);
    }

    public void reduceCooldowns() {
        if(this.itemCooldowns.isEmpty()) return;
        this.itemCooldowns.entrySet().forEach(x -> x.setValue(x.getValue() - 1));
        // Every count drops by one and entries at zero or below are removed: {a:1, b:3} becomes
        // {b:2}. The event fires only if something was tracked.
        this.itemCooldowns.entrySet().removeIf(e -> e.getValue() <= 0);
        EventBus.fire(new ItemCooldownsReducedEvent());
    }
}
