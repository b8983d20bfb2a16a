/*
 * Subscribes to PlayerTurnCompleteEvent and receives every completed-turn event. Its handler body
 * takes no action, so the stored GameContextService is kept but never read here.
 */
package dot.interaction.refactored;

import dot.GameContextService;
import dot.interaction.playerstate.PlayerTurnCompleteEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayerRefreshOverworldMovementDetails implements 
        IConsumes<PlayerTurnCompleteEvent>, 
        ISubscribes
{
    private static final long serialVersionUID = -1805076835441493591L;

    private GameContextService service;
    
    public PlayerRefreshOverworldMovementDetails(GameContextService service) { this.service = service; }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerTurnCompleteEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerTurnCompleteEvent event)
    {
    }
}
