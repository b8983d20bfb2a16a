/*
 * Fires the active trigger at the start of every player turn, with no filtering. create ignores
 * params and returns a new instance keyed "PlayerTurnStart". That instance hears turn-start events
 * only between subscribe and unsubscribe on the event bus, and each event passes the global
 * service locator to activeTrigger.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.events.PlayerTurnStartEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputTurnStart extends TriggerInput implements IConsumes<PlayerTurnStartEvent>, TriggerInputFactory {
    @Override
    public String getKey() {
        return "PlayerTurnStart";
    }

    @Override
    public TriggerInput create(Params params) {
        TriggerInputTurnStart trigger = new TriggerInputTurnStart();
        return trigger;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerTurnStartEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(PlayerTurnStartEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerTurnStartEvent event) {
        var service = GameContextService.serviceLocator;
        activeTrigger.execute(service);
    }
}
