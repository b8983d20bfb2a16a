/*
 * Fires its trigger when the player has wounds healed, skipping events that carry no wounds. No
 * parameters are read; the instance listens on the event bus between subscribe and unsubscribe and
 * runs the active trigger with the shared game context.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

import modules.skills.events.PlayerWoundsHealedEvent;

public class TriggerInputPlayerHealsWound extends TriggerInput implements IConsumes<PlayerWoundsHealedEvent>, TriggerInputFactory {

    @Override
    public String getKey() {
        return "PlayerHealsWound";
    }

    @Override
    public TriggerInput create(Params params) {
        TriggerInputPlayerHealsWound trigger = new TriggerInputPlayerHealsWound();
        return trigger;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerWoundsHealedEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(PlayerWoundsHealedEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerWoundsHealedEvent event) {
        // A null or an empty wounds collection means nothing was healed, so both cases return
        // without running the trigger; the null test must come first so isEmpty is never called on
        // null.
        if (event.wounds == null)
            return;
        if (event.wounds.isEmpty())
            return;

        GameContextService service = GameContextService.serviceLocator;
        activeTrigger.execute(service);
    }
}
