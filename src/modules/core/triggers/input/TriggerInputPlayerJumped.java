/*
 * Fires its trigger on every player jump event, with no parameters and no filtering. create
 * returns a fresh instance; subscribe and unsubscribe add the instance to the event bus and remove
 * it, and consumeEvent runs the active trigger with the shared game context.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.events.PlayerJumpedEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerJumped extends TriggerInput implements IConsumes<PlayerJumpedEvent>, TriggerInputFactory {

    @Override
    public String getKey() {
        return "PlayerJumped";
    }

    @Override
    public TriggerInput create(Params params) {
        TriggerInputPlayerJumped trigger = new TriggerInputPlayerJumped();
        return trigger;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerJumpedEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(PlayerJumpedEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerJumpedEvent event) {
        // The event's fields are never read; its arrival alone runs the trigger.
        GameContextService service = GameContextService.serviceLocator;
        activeTrigger.execute(service);
    }
}
