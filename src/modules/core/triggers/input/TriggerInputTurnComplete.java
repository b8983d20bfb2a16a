/*
 * Fires the active trigger after every completed player turn, whatever the end-turn reason. create
 * ignores params and returns a new instance keyed "PlayerTurnComplete". That instance receives
 * turn-complete events only between subscribe and unsubscribe on the event bus, and each event
 * hands the global service locator to activeTrigger.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.interaction.playerstate.PlayerTurnCompleteEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputTurnComplete extends TriggerInput implements IConsumes<PlayerTurnCompleteEvent>, TriggerInputFactory {
    @Override
    public String getKey() {
        return "PlayerTurnComplete";
    }

    @Override
    public TriggerInput create(Params params) {
        TriggerInputTurnComplete trigger = new TriggerInputTurnComplete();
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
        var service = GameContextService.serviceLocator;
        activeTrigger.execute(service);
    }
}
