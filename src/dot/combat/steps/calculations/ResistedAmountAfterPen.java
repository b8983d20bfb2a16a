/*
 * Turns each damage type's pre-penetration resisted amount into the amount still resisted once
 * penetration is applied. It skips attacks that ignore regular damage or are prevented. It reads
 * resistedAmountBeforePen and penetrationPercent, so both must already be set.
 */
package dot.combat.steps.calculations;

import dot.combat.AttackDamageResult;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.abilities.AbilityAttackSpecialModifierType;

/**
 *         <p>
 *         Compute the amount of the resist amount after penetration has been
 *         applied.
 */
public class ResistedAmountAfterPen implements CombatSequenceAction {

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

        // Penetration removes that share of the resist, so 40 resisted with 0.25 penetration
        // leaves 30; a penetration above 1 would go negative, hence the floor at zero.
        damageResult.resistedAmountAfterPen = damageResult.resistedAmountBeforePen * (1 - damageResult.penetrationPercent);

        if (damageResult.resistedAmountAfterPen < 0) {
            damageResult.resistedAmountAfterPen = 0;
        }
    }
}
