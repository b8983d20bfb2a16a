package dot.combat.steps.calculations;

import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;

import dalrovel.Utils;

/**
 * Calculates the True Damage total of this attack, which is unaffected by
 * resistances, increased damage, or critical damage. True damage also contains
 * the target's remaining HP if they are decapitated, which is calculated here.
 */
public class TrueDamageBeforeEffects implements CombatSequenceAction {

    @Override
    public void execute(AttackResult result) {

        Entity attacker = result.attacker;
        Entity defender = result.defender;

        double trueDamage = 0d;

        trueDamage += result.getStat(DefinedStatModifiers.TrueDamage, attacker);

        // Decapitated targets take their remaining life as true damage.
        if (result.isDecapitated && defender.lifeComponent != null) {
            // Example: a stat of 5 against a decapitated target with 40 life gives 45.
            trueDamage += defender.lifeComponent.getLife();
        }

        // Only trueDamageBeforeEffects is stored; totals and trueDamage are not changed here.
        result.trueDamageBeforeEffects = Utils.weightedRound(trueDamage);
    }
}
