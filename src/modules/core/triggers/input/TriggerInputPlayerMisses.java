/*
 * Fires its trigger when a player attack on an enemy has attackDodged set; all other attack events
 * are ignored. It takes no parameters and listens on the event bus between subscribe and
 * unsubscribe.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.combat.events.PlayerAttackedEnemyEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerMisses extends TriggerInput implements IConsumes<PlayerAttackedEnemyEvent>, TriggerInputFactory {

    @Override
    public String getKey() {
        return "PlayerMisses";
    }

    @Override
    public TriggerInput create(Params params) {
        return new TriggerInputPlayerMisses();
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerAttackedEnemyEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(PlayerAttackedEnemyEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerAttackedEnemyEvent event) {
        // Only the attackDodged flag is consulted here; hit and crit results play no part.
        if (!event.attackResult.attackDodged)
            return;

        var service =  GameContextService.serviceLocator;
        activeTrigger.execute(service);
    }
}
