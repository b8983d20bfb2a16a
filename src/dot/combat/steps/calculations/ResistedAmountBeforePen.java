/*
 * Works out, for each damage type with positive pre-resist damage, how much of it the defender's
 * resists absorb before penetration. The sum is stored in resistedAmountBeforePen, which
 * ResistedAmountAfterPen later scales down. Attacks that ignore regular damage or are
 * damage-prevented are skipped.
 */
package dot.combat.steps.calculations;

import dot.combat.AttackDamageResult;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.damagetypes.DamageType;
import dot.engine.component.Entity;

/**
 *          <p>
 *          Compute the amount of the resist amount before any penetrations. 
 */
public class ResistedAmountBeforePen implements CombatSequenceAction {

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
        
        // Types with no damage keep whatever resistedAmountBeforePen they already had, so no
        // resist is charged against zero damage.
        if (damageResult.damageBeforeResists <= 0) {
            return;
        }    

        DamageType damageType = damageResult.type;        
        
        double resistFlat = attackResult.getStat(damageType.resistedByFlat, defender);
        double resistPercent = attackResult.getStat(damageType.resistedBy, defender);

        // A negative percent resist counts as zero here, because DamageBeforeResists already turns
        // it into extra multiplier.
        if (resistPercent < 0d) {
            resistPercent = 0f;
        }

        /*
         * Figure out how much of the damage is actually negated: the flat resist
         * first, then the percentage resist on the remaining damage.
         */
        double protectionResistBonus = Math.min(resistFlat, damageResult.damageBeforeResists);

        // Worked example: 50 damage, flat 10 and percent 0.2 give 10 + 40 × 0.2 = 18 resisted; a
        // flat resist above the damage is capped at the damage.
        double damageMinusProtection = damageResult.damageBeforeResists - protectionResistBonus;
        double physicalResistBonus = damageMinusProtection * resistPercent;

        double totalArmorBonus = protectionResistBonus + physicalResistBonus;

        damageResult.resistedAmountBeforePen = totalArmorBonus;
    }
}
