/*
 * Runs its trigger after the player executes an ability attack, subject to three optional filters
 * read from Params: an exact ability key, a root ability key, and whether any of the attack's
 * results hit. consumeEvent checks each filter that is set against the event's context and returns
 * on the first mismatch. Filters left null always pass, and an event with no ability never fires.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.events.PlayerExecutedAbilityAttackEvent;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerExecutesAbilityAttack extends TriggerInput implements IConsumes<PlayerExecutedAbilityAttackEvent>, TriggerInputFactory {

    public String abilityKey;
    public String abilityRootKey;
    /**
     * Boxed so that null can mean the hit check is off; true or false demands that outcome.
     */
    public Boolean didHit;

    @Override
    public String getKey() {
        return "PlayerExecutesAbilityAttack";
    }

    @Override
    public TriggerInput create(Params params) {
        TriggerInputPlayerExecutesAbilityAttack trigger = new TriggerInputPlayerExecutesAbilityAttack();
        trigger.abilityKey = params.getStr("ability");
        trigger.abilityRootKey = params.getStr("abilityRoot");

        // didHit is set only when the parameter is present, so the field stays null otherwise; the
        // false default given to getBoolean does not turn the check off.
        if (params.getStr("didHit") != null) {
            trigger.didHit = params.getBoolean("didHit", false);
        }

        return trigger;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerExecutedAbilityAttackEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(PlayerExecutedAbilityAttackEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerExecutedAbilityAttackEvent event) {
        GameContextService service = GameContextService.serviceLocator;

        var context = event.context;
        AbilityData ability = context.ability;
        if (ability == null)
            return;

        if (abilityKey != null) {
            // The lookup result is discarded; the match itself is decided by ability.is on the
            // next line.
            AbilityBank.instance.getSafeWithWarning(abilityKey);
            if (!ability.is(abilityKey)) {
                return;
            }
        }

        if (abilityRootKey != null) {
            // As above, the lookup result is unused and ability.isRoot decides the match.
            AbilityBank.instance.getSafeWithWarning(abilityRootKey);
            if (!ability.isRoot(abilityRootKey)) {
                return;
            }
        }

        if (this.didHit != null) {
            var results = context.getAbilityAttackResults(event.attack);
            // The attack counts as a hit when at least one of its results is a hit; with no
            // results anyMatch gives false, so a didHit=false filter then passes.
            boolean didHit = results.stream().anyMatch(AttackResult::isHit);
            if (this.didHit != didHit) {
                return;
            }
        }

        activeTrigger.execute(service);
    }
}
