/*
 * Fires the active trigger whenever a player turn completes with the rest end-turn reason. create
 * ignores params and returns a fresh instance keyed "PlayerRests". That instance reacts only
 * between subscribe and unsubscribe, which add it to and remove it from the event bus for
 * turn-complete events, and it passes the global service locator to activeTrigger.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.interaction.playerstate.EndTurnReason;
import dot.interaction.playerstate.PlayerTurnCompleteEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerRests extends TriggerInput implements IConsumes<PlayerTurnCompleteEvent>, TriggerInputFactory {
    @Override
    public String getKey() {
        return "PlayerRests";
    }

    @Override
    public TriggerInput create(Params params) {
        TriggerInputPlayerRests trigger = new TriggerInputPlayerRests();
        return trigger;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerTurnCompleteEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(PlayerTurnCompleteEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerTurnCompleteEvent event) {
        // Any other end-turn reason returns here, so activeTrigger runs only for turns that ended
        // by resting.
        if (event.endTurnReason != EndTurnReason.Rest) {
            return;
        }
        var service = GameContextService.serviceLocator;
        activeTrigger.execute(service);
    }
}
