/*
 * Runs its trigger when the player is about to move and hands the event to it. Unlike the simple
 * inputs, it passes a Params object to execute that holds the event and its from and to values
 * under the names event, from and to. No parameters are read by create.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.events.PlayerIsToMoveEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerIsToMove extends TriggerInput implements IConsumes<PlayerIsToMoveEvent>, TriggerInputFactory {


    @Override
    public String getKey() {
        return "PlayerIsToMove";
    }

    @Override
    public TriggerInput create(Params params) {
        TriggerInputPlayerIsToMove trigger = new TriggerInputPlayerIsToMove();
        return trigger;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerIsToMoveEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(PlayerIsToMoveEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerIsToMoveEvent event) {
        GameContextService service = GameContextService.serviceLocator;

        // Params is built from alternating name and value arguments, giving three entries: event,
        // from and to.
        Params params = new Params("event", event, "from", event.from, "to", event.to);

        activeTrigger.execute(service, params);
    }
}
