/*
 * Combat step that decides whether an attack is critical and stores the outcome in critResult.
 */
package dot.combat.steps;

import dot.combat.AttackResult;
import dot.combat.AttemptedDebuffResult;
import dot.combat.CombatSequenceAction;
import dot.data.DefinedStatModifiers;
import dot.data.abilities.AbilityAttackSpecialModifierType;

public class Crit implements CombatSequenceAction {

    @Override
    public void execute(AttackResult result) {
        var defender = result.defender;

        // With no defender, or a defender without a life component, critResult is not set at all.
        if (defender == null)
            return;

        if (defender.lifeComponent == null)
            return;

        var critResult = testCrit(result);
        result.critResult = critResult;
    }

    /**
     * An AlwaysCrit special modifier forces Applied without a roll. Otherwise the attacker's
     * CritChance is tested against the defender's CritResist.
     */
    private AttemptedDebuffResult testCrit(AttackResult result) {
        var hasAlwaysCrit = result.specialModifiers.stream()
                .anyMatch(x -> x.type == AbilityAttackSpecialModifierType.AlwaysCrit);

        if (hasAlwaysCrit)
            return AttemptedDebuffResult.Applied;

        return result.onHitDebuffTest(DefinedStatModifiers.CritChance, DefinedStatModifiers.CritResist);
    }
}
