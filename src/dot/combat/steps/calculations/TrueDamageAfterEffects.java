package dot.combat.steps.calculations;

import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;

import dalrovel.Utils;

/**
 * Calculates the True Damage total of this attack, which is unaffected by
 * resistances, increased damage, or critical damage, and adds it to the total
 * damage after resists.
 */
public class TrueDamageAfterEffects implements CombatSequenceAction {

    @Override
    public void execute(AttackResult result) {

        Entity attacker = result.attacker;
        Entity defender = result.defender;

        double trueDamage = 0d;

        trueDamage += result.getStat(DefinedStatModifiers.TrueDamage, attacker);

        // Decapitation is not counted here, unlike TrueDamageBeforeEffects.
        result.trueDamage = Utils.weightedRound(trueDamage);

        // This adds onto the total, so it must follow TotalDamage and run only once per attack.
        result.totalDamageAfterResists += result.trueDamage;
    }
}
