/*
 * Runs its trigger on each player attack that hits an enemy, optionally limited to direct physical
 * attacks or to all other attacks. Before firing, it stores the attack on the shared
 * GameContextService as both lastAttack and lastAttackFromPlayer, then executes the active trigger
 * with that service.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.events.PlayerAttackedEnemyEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerHits extends TriggerInput implements IConsumes<PlayerAttackedEnemyEvent>, TriggerInputFactory {

    /**
     * Null accepts every hit; true keeps only direct physical attacks and false keeps only the
     * others.
     */
    public Boolean isDirectPhysicalAttack;

    @Override
    public String getKey() {
        return "PlayerHits";
    }

    @Override
    public TriggerInput create(Params params) {
        TriggerInputPlayerHits trigger = new TriggerInputPlayerHits();
        trigger.isDirectPhysicalAttack = params.getBoolean("isDirectPhysicalAttack", null);
        return trigger;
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

        // Comparing the Boolean field with a boolean unboxes it, so the null check must come first
        // or a null field would throw.
        if (isDirectPhysicalAttack != null && isDirectPhysicalAttack != attackResult.isDirectPhysicalAttack()) {
            return;
        }

        GameContextService service = GameContextService.serviceLocator;
        // Both fields are set before execute, so the trigger runs with this attack as the
        // context's latest.
        service.lastAttack = attackResult;
        service.lastAttackFromPlayer = attackResult;
        activeTrigger.execute(service);
    }
}
