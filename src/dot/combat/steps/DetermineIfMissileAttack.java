/*
 * Combat step that marks the attack as a missile attack when the attacker's weapon has ammo.
 */
package dot.combat.steps;

import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;

public class DetermineIfMissileAttack implements CombatSequenceAction {

    @Override
    public void execute(AttackResult result) {
        var attacker = result.attacker;
        var weapon = attacker.getWeapon();

        if (weapon == null)
            return;

        // Nothing here sets the flag back to false, so a weapon without ammo leaves it as it was.
        if (weapon.ammo != null) {
            result.isMissileAttack = true;
        }
    }
}
