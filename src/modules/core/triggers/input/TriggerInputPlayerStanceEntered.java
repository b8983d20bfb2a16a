/*
 * Fires the active trigger on every stance-activated event, without inspecting which stance was
 * entered. create ignores params and returns a new instance keyed "PlayerStanceEntered". The event
 * bus delivers to that instance only between subscribe and unsubscribe, and each delivery passes
 * the global service locator to activeTrigger.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.interaction.abilities.StanceActivatedEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerStanceEntered extends TriggerInput implements IConsumes<StanceActivatedEvent>, TriggerInputFactory {
    @Override
    public String getKey() {
        return "PlayerStanceEntered";
    }

    @Override
    public TriggerInput create(Params params) {
        TriggerInputPlayerStanceEntered trigger = new TriggerInputPlayerStanceEntered();
        return trigger;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(StanceActivatedEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(StanceActivatedEvent.class, this);
    }

    @Override
    public void consumeEvent(StanceActivatedEvent event) {
        var service = GameContextService.serviceLocator;
        activeTrigger.execute(service);
    }
}
