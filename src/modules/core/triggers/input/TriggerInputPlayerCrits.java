/*
 * Fires its trigger each time a player attack on an enemy lands and its critical-hit attempt comes
 * back as applied. The factory method builds a fresh instance under the PlayerCrits key. subscribe
 * and unsubscribe attach the instance to the event bus and detach it again. consumeEvent filters
 * each attack event before running the active trigger with the shared game context.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.AttemptedDebuffResult;
import dot.combat.events.PlayerAttackedEnemyEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerCrits extends TriggerInput implements IConsumes<PlayerAttackedEnemyEvent>, TriggerInputFactory {

    @Override
    public String getKey() {
        return "PlayerCrits";
    }

    @Override
    public TriggerInput create(Params params) {
        return new TriggerInputPlayerCrits();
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
        AttackResult attackResult = event.attackResult;

        if (!attackResult.isHit()) {
            return;
        }

        // A hit alone is not enough: the crit attempt must be Applied, and any other
        // AttemptedDebuffResult value returns here without firing.
        if (attackResult.critResult != AttemptedDebuffResult.Applied) {
            return;
        }

        GameContextService service = GameContextService.serviceLocator;
        activeTrigger.execute(service);
    }
}
