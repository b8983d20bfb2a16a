/*
 * Fires the active trigger each time a player-stats-recalculated event is published, whatever
 * changed. create ignores params and returns a new instance keyed "PlayerStatsRecalculated". That
 * instance hears events only between subscribe and unsubscribe on the event bus, and each event
 * passes the global service locator to activeTrigger.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.events.PlayerStatsRecalculatedEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerStatsRecalculated extends TriggerInput implements IConsumes<PlayerStatsRecalculatedEvent>, TriggerInputFactory {
    @Override
    public String getKey() {
        return "PlayerStatsRecalculated";
    }

    @Override
    public TriggerInput create(Params params) {
        return new TriggerInputPlayerStatsRecalculated();
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerStatsRecalculatedEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(PlayerStatsRecalculatedEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerStatsRecalculatedEvent event) {
        var service = GameContextService.serviceLocator;
        activeTrigger.execute(service);
    }
}
