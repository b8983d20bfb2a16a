/*
 * Carries no data; its arrival alone is the whole message sent.
 */
package dot.items.events;

public class PlayerInventoryWeightChangedEvent
{
    public PlayerInventoryWeightChangedEvent() {

    }
}
