package dot.combat.steps.calculations;

import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;

/**
 *         <p>
 *         Compute the total damage taken by all types.
 */
public class TotalDamage implements CombatSequenceAction {

    @Override
    public void execute(AttackResult attackResult) {

        // This overwrites the total, so true damage must be added after this step. An empty map
        // gives 0.
        int damage = attackResult.damageDealt.values().stream().mapToInt(x -> x.damageAfterResists).sum();
        attackResult.totalDamageAfterResists = damage;
    }
}
