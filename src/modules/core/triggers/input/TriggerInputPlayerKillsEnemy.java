/*
 * Runs its trigger when the player kills an entity. It can be limited to non-human monsters and to
 * kills whose killing blow dealt a named damage type. consumeEvent first records the killed entity
 * and the killing attack on the shared context, then applies the filters. If they pass, it
 * executes the trigger with the killing attack passed under the name attackResult.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.Logger;
import dot.combat.AttackDamageResult;
import dot.combat.AttackResult;
import dot.data.damagetypes.DamageType;
import dot.data.damagetypes.DamageTypeBank;
import dot.data.monsters.Monster;
import dot.engine.component.Entity;
import dot.events.PlayerKilledEntityEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerKillsEnemy extends TriggerInput implements IConsumes<PlayerKilledEntityEvent>, TriggerInputFactory {

    /**
     * Read from the require_non_human key; when true, only monsters without the human tag pass.
     */
    private boolean requireNonHuman;
    /**
     * Key of the damage type the killing attack must have dealt after resists; null disables the
     * check.
     */
    private String requiresDamage;

    @Override
    public String getKey() {
        return "PlayerKillsEnemy";
    }

    @Override
    public TriggerInput create(Params params) {
        TriggerInputPlayerKillsEnemy triggerInput = new TriggerInputPlayerKillsEnemy();
        triggerInput.requireNonHuman = params.getBoolean("require_non_human", false);
        triggerInput.requiresDamage = params.getStr("requiresDamage", null);
        return triggerInput;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerKilledEntityEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(PlayerKilledEntityEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerKilledEntityEvent event) {
        GameContextService service = GameContextService.serviceLocator;
        // These are written before any filter runs, so they update even when the trigger does not
        // fire.
        service.lastEntityKilledByPlayer = event.entity;
        service.lastEntityKilledByPlayerAttack = event.killingAttack;

        if (requireNonHuman) {
            // With the filter on, kills of a null entity, of an entity without a monster component
            // or monster, or of a monster tagged human all return without firing.
            Entity target = event.entity;
            if (target == null)
                return;
            var creatureComponent = target.monsterComponent;
            if (creatureComponent == null)
                return;
            Monster monster = creatureComponent.monster;
            if (monster == null)
                return;

            if (monster.tags.contains("human"))
                return;
        }

        if (requiresDamageCheckFails(event.killingAttack))
            return;

        Params params = new Params("attackResult", event.killingAttack);
        activeTrigger.execute(service, params);
    }

    /**
     * Returns true to block the trigger. A null requiresDamage passes. A missing attack blocks,
     * and so does an unknown damage type, which also logs a warning. Otherwise the attack must
     * hold an entry for that type with damageAfterResists above zero, so 0 blocks and 1 passes.
     */
    private boolean requiresDamageCheckFails(AttackResult killingAttack) {
        if (requiresDamage == null)
            return false;

        if (killingAttack == null)
            return true;

        DamageType damageType = DamageTypeBank.instance.getSafe(requiresDamage);
        if (damageType == null) {
            Logger.warning("PlayerKillsEnemy trigger: Unable to find damage type " + requiresDamage);
            return true;
        }

        // Entries are matched by reference against the instance returned from DamageTypeBank, not
        // by key or equals.
        var attack = killingAttack.damageDealt.entrySet().stream()
                .filter(x -> x.getKey() == damageType)
                .findFirst().orElse(null);

        if (attack == null)
            return true;

        AttackDamageResult damageResult = attack.getValue();
        boolean enoughDamage = damageResult.damageAfterResists > 0;

        if (!enoughDamage)
            return true;

        return false;
    }
}
