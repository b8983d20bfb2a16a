package dot.combat.steps.calculations;

import dot.combat.AttackDamageResult;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.abilities.AbilityAttackSpecialModifierType;

import dalrovel.Utils;

/**
 *         <p>
 *         Compute the damage taken on each type after resistances have been
 *         applied. This accounts for both the 'true resist' which is the amount of
 *         damage captured by the flat resist stat as well as the actual percentage
 *         damage prevented.
 */
public class DamageAfterResists implements CombatSequenceAction {

    @Override
    public void execute(AttackResult attackResult) {

        // Skipped steps leave damageAfterResists as it was, so TotalDamage sums those values.
        boolean ignoreRegularDamage = attackResult.hasSpecialModifier(AbilityAttackSpecialModifierType.IgnoreRegularDamage);

        if (ignoreRegularDamage) {
            return;
        }

        // Damage prevention skips this step.
        if (attackResult.isDamagePrevented()) {
            return;
        }

        for (AttackDamageResult damageResult : attackResult.damageDealt.values()) {
            updateForDamageType(damageResult);
        }
    }

    private void updateForDamageType(AttackDamageResult damageResult) {

        // Needs ResistedAmountAfterPen to have run first. Example: 20 before resists minus 7.5
        // resisted leaves 12.5, which weightedRound turns into an integer.
        double remaining = damageResult.damageBeforeResists - damageResult.resistedAmountAfterPen;
        damageResult.damageAfterResists = Utils.weightedRound(remaining);

        // The result is never negative.
        if (damageResult.damageAfterResists < 0) {
            damageResult.damageAfterResists = 0;
        }
    }
}
