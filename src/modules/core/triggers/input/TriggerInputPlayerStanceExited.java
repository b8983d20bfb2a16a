/*
 * Fires the active trigger on every stance-deactivated event, without inspecting which stance was
 * left. create ignores params and returns a new instance keyed "PlayerStanceExited". The event bus
 * delivers to that instance only between subscribe and unsubscribe, and each delivery passes the
 * global service locator to activeTrigger.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.interaction.abilities.StanceDeactivatedEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerStanceExited extends TriggerInput implements IConsumes<StanceDeactivatedEvent>, TriggerInputFactory {
    @Override
    public String getKey() {
        return "PlayerStanceExited";
    }

    @Override
    public TriggerInput create(Params params) {
        TriggerInputPlayerStanceExited trigger = new TriggerInputPlayerStanceExited();
        return trigger;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(StanceDeactivatedEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(StanceDeactivatedEvent.class, this);
    }

    @Override
    public void consumeEvent(StanceDeactivatedEvent event) {
        var service = GameContextService.serviceLocator;
        activeTrigger.execute(service);
    }
}
