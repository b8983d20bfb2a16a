/*
 * Fires its trigger whenever the player escapes an attack, without inspecting the event at all. It
 * registers under the key PlayerEscapeAttacks, so configuration must use that exact key. create
 * takes no parameters, and subscribe and unsubscribe tie the instance to the event bus.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.events.PlayerEscapeAttackEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerEscapes extends TriggerInput implements IConsumes<PlayerEscapeAttackEvent>, TriggerInputFactory {
    @Override
    public String getKey() {
        return "PlayerEscapeAttacks";
    }

    @Override
    public TriggerInput create(Params params) {
        TriggerInputPlayerEscapes trigger = new TriggerInputPlayerEscapes();
        return trigger;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerEscapeAttackEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(PlayerEscapeAttackEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerEscapeAttackEvent event) {


        // The event's fields are unused; every escape event received while subscribed runs the
        // trigger.
        GameContextService service = GameContextService.serviceLocator;
        activeTrigger.execute(service);
    }
}
