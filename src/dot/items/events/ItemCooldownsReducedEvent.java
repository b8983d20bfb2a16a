/*
 * Data-less event fired after non-empty item cooldowns are counted down.
 */
package dot.items.events;

public class ItemCooldownsReducedEvent
{

    public ItemCooldownsReducedEvent() {}

}
