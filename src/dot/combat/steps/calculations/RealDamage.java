package dot.combat.steps.calculations;

import dot.combat.AttackDamageResult;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.damagetypes.DamageType;
import dot.data.damagetypes.DamageTypeBank;
import dot.engine.component.Entity;

/**
 * One of the calculations steps that gives the actual damage that can be
 * derived from the attack. Real damage is a measure of how much damage the
 * attack actually did taking into account any overkill and how much HP the
 * target has left. If the attack does more damage than the target has HP, the
 * real damage is capped at the target's remaining HP.
 */
public class RealDamage implements CombatSequenceAction {

    @Override
    public void execute(AttackResult result) {

        Entity defender = result.defender;

        // Without a life component, both real damage fields keep their previous values.
        if (defender.lifeComponent == null) {
            return;
        }

        int damage = result.totalDamageAfterResists;

        // Looked up by the name "physical". Real physical damage is capped on its own.
        DamageType physicalDamageType = DamageTypeBank.instance.get("physical");
        AttackDamageResult physicalDamageDealt = result.getDamageResult(physicalDamageType);

        int defenderLife = defender.lifeComponent.getLife();

        result.realPhysicalDamage = Math.min(physicalDamageDealt.damageAfterResists, defenderLife);
        // Example: 50 damage against 30 life gives 30. True damage is included only if it has
        // already been added to the total.
        result.realDamage = Math.min(damage, defenderLife);
    }
}
