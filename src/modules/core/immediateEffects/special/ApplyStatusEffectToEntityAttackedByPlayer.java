/*
 * Applies a status effect, named by the "key" param, to the defender of the player's most recent
 * attack and to the defender of each of its sub-attacks. The key "bleed_severe" takes a separate
 * path through the bleed service instead of the status effect bank, scaled by the attacker's bleed
 * stats. Any other key is looked up in StatusEffectBank and skipped for defenders that already
 * carry an effect with that key. It returns false when the key, the attack or the definition is
 * missing, and true once every attack has been processed.
 */
package modules.core.immediateEffects.special;

import dot.GameContextService;
import dot.Logger;
import dot.combat.AttackResult;
import dot.data.DefinedStatModifiers;
import dot.data.StatusEffectDefinition;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.overheadtext.OverheadTextService;
import dot.interaction.statuseffects.StatusEffectsService;

import dalrovel.Params;
import dalrovel.Utils;

public class ApplyStatusEffectToEntityAttackedByPlayer implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        // The effect is created under the name "ApplyStatusEffectToDefender", so data refers to it
        // by that name rather than by the class name.
        return new ImmediateEffect("ApplyStatusEffectToDefender", this);
    }

    @Override
    public boolean execute(GameContextService gameContext, Entity entity, Params params) {
        String key = params.getStr("key", null);
        if (key == null) {
            Logger.warning("Failed to find status effect " + key);
            return false;
        }

        // Reads shared state left by combat; without a recorded player attack there is no defender
        // to affect.
        AttackResult attack = gameContext.lastAttackFromPlayer;
        if (attack == null) {
            return false;
        }

        // This check runs before the bank lookup, so this key works whether or not the bank has a
        // definition for it.
        if ("bleed_severe".equals(key)) {
            applyBleed(gameContext, attack);
            for (AttackResult subAttack : attack.subAttacks) {
                applyBleed(gameContext, subAttack);
            }
            return true;
        }

        StatusEffectDefinition statusEffect = StatusEffectBank.instance.getSafe(key);
        if (statusEffect == null) {
            Logger.warning("Failed to find status effect " + key);
            return false;
        }

        String textThey = params.getStr("textThey", null);
        String textYou = params.getStr("textYou", null);

        apply(gameContext, statusEffect, key, attack, textThey, textYou);

        for (AttackResult subAttack : attack.subAttacks) {
            apply(gameContext, statusEffect, key, subAttack, textThey, textYou);
        }
        return true;
    }

    /**
     * Unlike apply, this has no existence check, so a defender that appears in both the main
     * attack and a sub-attack bleeds once per appearance.
     */
    private void applyBleed(GameContextService gameContext, AttackResult attack) {
        OverheadTextService overheadTextService = gameContext.overheadTextService;
        StatusEffectsService statusEffectsService = gameContext.statusEffectsService;

        Entity defender = attack.defender;
        if (defender == null)
            return;

        Entity attacker = attack.attacker;
        if (attacker == null)
            return;

        // The same bonus is used for the first bleed and for the possible second one.
        double bonusBleed = attacker.statsComponent.getTotal(DefinedStatModifiers.BleedSeverityBonusDamage);

        overheadTextService.createOverheadText(defender, GameContextService.L("Bleed"));

        statusEffectsService.applyBleed(defender, bonusBleed);

        // severe bleed
        double bleedDoubling = attacker.statsComponent.getTotal(DefinedStatModifiers.BleedDoublingChance);

        // On success the defender gets a second bleed and a second "Bleed" overhead text, so one
        // call yields one or two bleeds.
        if (Utils.roll(bleedDoubling)) {
            overheadTextService.createOverheadText(defender, GameContextService.L("Bleed"));
            statusEffectsService.applyBleed(defender, bonusBleed);
        }
    }

    private void apply(GameContextService gameContext, StatusEffectDefinition statusEffect, String key, AttackResult attack,
                       String textThey, String textYou) {

        if (attack.defender == null)
            return;

        // don't re-apply existing ones
        boolean exists = gameContext.statusEffectsService.statusEffectWithKeyExists(attack.defender, key);
        if (exists)
            return;

        // The attacker is passed as the second argument and may be null here, since only the
        // defender is checked.
        gameContext.statusEffectsService.applyEffectsFromDefinition(attack.defender, attack.attacker, statusEffect);
    }

    @Override
    public String getDescription(GameContextService gameContext, Params params) {
        return null;
    }
}
