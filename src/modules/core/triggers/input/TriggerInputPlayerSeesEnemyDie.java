/*
 * Fires the active trigger each time the player watches an entity die, without looking at which
 * entity it was. create ignores params and returns a new instance keyed "PlayerSeesEnemyDie".
 * Events reach that instance only between subscribe and unsubscribe, and each one hands the global
 * service locator to activeTrigger.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.events.PlayerWatchedEntityDieEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerSeesEnemyDie extends TriggerInput implements IConsumes<PlayerWatchedEntityDieEvent>, TriggerInputFactory {
    @Override
    public String getKey() {
        return "PlayerSeesEnemyDie";
    }

    @Override
    public TriggerInput create(Params params) {
        return new TriggerInputPlayerSeesEnemyDie();
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerWatchedEntityDieEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(PlayerWatchedEntityDieEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerWatchedEntityDieEvent event) {
        var service = GameContextService.serviceLocator;
        activeTrigger.execute(service);
    }
}
