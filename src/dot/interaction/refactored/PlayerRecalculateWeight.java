/*
 * Keeps the player inventory's weight current by recalculating it whenever an item is picked up,
 * an inventory item is removed or the player learns an ability. It subscribes three lambdas
 * instead of itself, and all of them call executeCommand.
 */
package dot.interaction.refactored;

import dot.GameContextService;
import dot.events.InventoryItemRemovedEvent;
import dot.events.PlayerAbilityLearnedEvent;
import dot.interaction.events.ItemPickedUpEvent;
import dot.items.PlayerInventory;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayerRecalculateWeight implements 
    ISubscribes
{
    private static final long serialVersionUID = 2410265409396554910L;

    private final GameContextService service;
    
    public PlayerRecalculateWeight(GameContextService service) { this.service = service; }

    @Override
    public void subscribe()
    {
        EventBus.subscribe(ItemPickedUpEvent.class, event -> executeCommand());
        EventBus.subscribe(InventoryItemRemovedEvent.class, event -> executeCommand());
        EventBus.subscribe(PlayerAbilityLearnedEvent.class, event -> executeCommand());
    }

    /**
     * Public, so it can also be called directly. It reads the inventory from the service at call
     * time instead of keeping its own copy.
     */
    public void executeCommand()
    {
        PlayerInventory playerInventory = service.playerInventory;

        playerInventory.recalculateWeight();
    }
}
