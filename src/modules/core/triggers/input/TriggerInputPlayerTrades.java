/*
 * Fires the active trigger on every talk-specific player input event, without examining the
 * event's contents. create ignores params and returns a new instance keyed "PlayerTrades".
 * Delivery runs only between subscribe and unsubscribe, and each event hands the global service
 * locator to activeTrigger.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.events.PlayerInputTalkSpecificEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerTrades extends TriggerInput implements IConsumes<PlayerInputTalkSpecificEvent>, TriggerInputFactory {
    @Override
    public String getKey() {
        return "PlayerTrades";
    }

    @Override
    public TriggerInput create(Params params) {
        return new TriggerInputPlayerTrades();
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerInputTalkSpecificEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(PlayerInputTalkSpecificEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerInputTalkSpecificEvent event) {
        var service = GameContextService.serviceLocator;
        activeTrigger.execute(service);
    }
}
