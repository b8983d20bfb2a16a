/*
 * After every completed player turn, asks the quest service to check for failed quests, through a
 * subscription to PlayerTurnCompleteEvent.
 */
package dot.interaction.refactored;

import dot.GameContextService;
import dot.interaction.playerstate.PlayerTurnCompleteEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayerQuestFailCheck implements 
        IConsumes<PlayerTurnCompleteEvent>, 
        ISubscribes
{
    private static final long serialVersionUID = 6147627175687842528L;

    private GameContextService service;
    
    public PlayerQuestFailCheck(GameContextService service) { this.service = service; }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerTurnCompleteEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerTurnCompleteEvent event)
    {
        // The event's fields are not read; only the fact that a turn finished is used.
        service.questService.checkFailedQuests();
    }
}
