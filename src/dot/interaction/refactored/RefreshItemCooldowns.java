/*
 * At the start of each player turn, lowers the player's item cooldowns once, through a
 * subscription to PlayerTurnStartEvent.
 */
package dot.interaction.refactored;

import dot.GameContextService;
import dot.events.PlayerTurnStartEvent;
import dot.items.IConsumes;
import dot.items.PlayerItemCooldowns;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class RefreshItemCooldowns implements 
        IConsumes<PlayerTurnStartEvent>, 
        ISubscribes
{
    private static final long serialVersionUID = 3645765448550715209L;

    private GameContextService service;
    
    public RefreshItemCooldowns(GameContextService service) { this.service = service; }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerTurnStartEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerTurnStartEvent event)
    {
        // The cooldown store is read from the service on every event, not kept in a field, so it
        // follows whatever object the service currently holds.
        PlayerItemCooldowns playerItemCooldowns = service.playerItemCooldowns;
        playerItemCooldowns.reduceCooldowns();
    }
}
