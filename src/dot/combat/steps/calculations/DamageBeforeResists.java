/*
 * Rolls each damage type's pre-resist damage for every type in DamageTypeBank. It adds the
 * ability's flat minimum and maximum modifiers, plus the attacker's stat subtotals unless the
 * attack is modifiers-only or ignores base damage. Each bound is scaled by the result's
 * globalDamageMultiplier, plus any negative defender resist and the type's own multipliers, then
 * rounded. An integer rolled between the two bounds goes into damageBeforeResists. Attacks that
 * ignore regular damage are skipped entirely.
 */
package dot.combat.steps.calculations;

import dot.combat.AttackDamageResult;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.StatModifierType;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.abilities.AbilityModifiersFlat;
import dot.data.damagetypes.DamageType;
import dot.data.damagetypes.DamageTypeBank;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;

import dalrovel.Utils;

import java.util.Collection;

/**
 * Compute how much damage the attack should do. This is after all bonuses and
 * before any resistances are taken into account, though a negative resistance
 * on the defender increases the damage multiplier here.
 */
public class DamageBeforeResists implements CombatSequenceAction {

    @Override
    public void execute(AttackResult attackResult) {

        boolean ignoreRegularDamage = attackResult.hasSpecialModifier(AbilityAttackSpecialModifierType.IgnoreRegularDamage);

        if (ignoreRegularDamage) {
            return;
        }

        // Every registered damage type is processed, whether or not the attack carries modifiers
        // for it.
        Collection<DamageType> damageTypes = DamageTypeBank.instance.items.values();

        for (DamageType damageType : damageTypes) {
            updateForDamageType(attackResult, damageType);
        }
    }

    private void updateForDamageType(AttackResult attackResult, DamageType damageType) {

        Entity attacker = attackResult.attacker;
        Entity defender = attackResult.defender;
        StatsComponent stats = attacker.statsComponent;
        boolean modifiersOnly = attackResult.hasSpecialModifier(AbilityAttackSpecialModifierType.ModifiersOnly);
        boolean ignoreBaseDamage = attackResult.hasSpecialModifier(AbilityAttackSpecialModifierType.IgnoreBaseDamage);

        AbilityModifiersFlat modifiers = attackResult.modifiers;

        AttackDamageResult damageResult = attackResult.getDamageResult(damageType);

        // The bounds are added to rather than assigned, so any minimum or maximum already on the
        // damage result is kept.
        damageResult.minimum += modifiers.get(damageType.minimumStat);
        damageResult.maximum += modifiers.get(damageType.maximumStat);

        if (!modifiersOnly && !ignoreBaseDamage) {

            damageResult.minimum += stats.getSubTotal(damageType.minimumStat);
            damageResult.maximum += stats.getSubTotal(damageType.maximumStat);
        }

        double damageMultiplier =  attackResult.globalDamageMultiplier;

        double resist = attackResult.getStat(damageType.resistedBy, defender);

        // A negative resist acts as a weakness: resist -0.25 with a global multiplier of 1.5 gives
        // 1.75, while a positive resist is left to ResistedAmountBeforePen.
        if (resist < 0) {
            damageMultiplier += Math.abs(resist);
        }

        double minStatMultiplier = damageMultiplier;

        if (damageType.minimumStat != null) {
            for (StatModifierType multiplier : damageType.minimumStat.multipliers) {
                minStatMultiplier += attackResult.getStat(multiplier, attacker);
            }
        }

        double maxStatMultiplier = damageMultiplier;

        if (damageType.maximumStat != null) {
            for (StatModifierType multiplier : damageType.maximumStat.multipliers) {
                maxStatMultiplier += attackResult.getStat(multiplier, attacker);
            }
        }

        // Both bounds are floored at zero so negative modifiers or multipliers cannot produce a
        // negative roll.
        double minimum = Math.max(damageResult.minimum * minStatMultiplier, 0);
        double maximum = Math.max(damageResult.maximum * maxStatMultiplier, 0);

        int attackMinimumSubtotal = Utils.weightedRound(minimum);
        int attackMaximumSubtotal = Utils.weightedRound(maximum);

        int finalRoll = Utils.randInt(attackMinimumSubtotal, attackMaximumSubtotal);

        damageResult.damageBeforeResists = finalRoll;
    }
}
