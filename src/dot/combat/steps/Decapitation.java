/*
 * Combat step that turns a non-lethal hit on a monster into a kill when the attacker's
 * Decapitation stat covers the defender's remaining life. Structures, invalid targets and
 * defenders without a life component are never decapitated.
 */
package dot.combat.steps;

import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.DefinedStatModifiers;

public class Decapitation implements CombatSequenceAction {

    @Override
    public void execute(AttackResult result) {
        var attacker = result.attacker;
        var defender = result.defender;

        if (defender.lifeComponent == null)
            return;

        if (!defender.isValidCombatTarget())
            return;

        var monsterComponent = defender.monsterComponent;

        // only monsters can be decapitated
        if (monsterComponent == null)
            return;

        // cannot decapitate structures
        if (monsterComponent.hasTag("structure"))
            return;

        var decapitation = result.getStat(DefinedStatModifiers.Decapitation, attacker);

        var defenderLife = defender.lifeComponent.getLife();

        // Remaining life is what the hit leaves behind. With 50 life and 35 damage after resists,
        // 15 remains.
        var remainderLife = defenderLife - result.totalDamageAfterResists;

        // Zero or less means the hit already kills, so there is nothing to decapitate.
        if (remainderLife <= 0)
            return;

        if (defender.isDead())
            return;

        // The stat must reach the remaining life. In the example, a decapitation of 20 covers the
        // 15 left, while 14 would not.
        if (decapitation < remainderLife)
            return;

        // the remaining life is added as true damage
        result.trueDamage += remainderLife;
        // Raising the total as well keeps it matching the kill: in the example it becomes 50, the
        // defender's full life.
        result.totalDamageAfterResists += remainderLife;
        result.isDecapitated = true;
    }
}
