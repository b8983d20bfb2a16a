package dot.combat.steps.calculations;

import dot.combat.AttackDamageResult;
import dot.combat.AttackResult;
import dot.combat.AttemptedDebuffResult;
import dot.combat.CombatSequenceAction;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifierType;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.damagetypes.DamageType;
import dot.engine.component.Entity;

import dalrovel.Utils;

/**
 *         <p>
 *         Compute the penetration percentage for each damage type, which
 *         reduces how much of the resisted amount is applied.
 */
public class PenetrationAmount implements CombatSequenceAction {

    @Override
    public void execute(AttackResult attackResult) {

        boolean ignoreRegularDamage = attackResult.hasSpecialModifier(AbilityAttackSpecialModifierType.IgnoreRegularDamage);

        if (ignoreRegularDamage) {
            return;
        }

        // Damage prevention skips this step.
        if (attackResult.isDamagePrevented()) {
            return;
        }

        for (AttackDamageResult damageResult : attackResult.damageDealt.values()) {
            updateForDamageType(attackResult, damageResult);
        }
    }

    private void updateForDamageType(AttackResult attackResult, AttackDamageResult damageResult) {

        Entity attacker = attackResult.attacker;
        Entity defender = attackResult.defender;
        DamageType damageType = damageResult.type;
        StatModifierType penetrationStat = damageType.penetrationStat;

        if (penetrationStat != null) {
            // += adds onto any penetration already on the result.
            damageResult.penetrationPercent += attackResult.getStat(damageType.penetrationStat, attacker);
        }

        // Crits add 50% penetration, or full penetration with the crit ignore armor stat.
        if (attackResult.critResult == AttemptedDebuffResult.Applied) {
            // Example: a 0.3 stat plus a crit gives 0.8. A positive CritIgnoreArmor replaces that
            // with 1.
            damageResult.penetrationPercent += 0.5;

            double critIgnoreArmor = attackResult.getStat(DefinedStatModifiers.CritIgnoreArmor, attacker);

            if (critIgnoreArmor > 0) {
                damageResult.penetrationPercent = 1;
            }
        }

        /*
         * Reduce penetration amount by the defender's 'resist penetration' stat
         * for this damage type.
         */
        double armorPenResist = defender.statsComponent.getTotal(damageType.penetrationResistStat);

        if (armorPenResist > 0) {
            // This scaling also applies after the crit override, e.g. 1 with a resist of 0.25
            // becomes 0.75.
            damageResult.penetrationPercent *= (1 - armorPenResist);
        }

        // Bounds the value to 0..1, so a resist above 1 yields 0 rather than a negative value.
        damageResult.penetrationPercent = Utils.clamp(0, damageResult.penetrationPercent, 1);
    }
}
