/*
 * Marks a missile attack as deflected when the defender's MissileDeflection roll succeeds, and
 * records the full damage before resists as the amount deflected. It only sets flags on the result
 * and does not alter the damage entries.
 */
package dot.combat.steps;

import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;

import dalrovel.Utils;

public class MissileDeflection implements CombatSequenceAction
{

	@Override
	public void execute(AttackResult result)
	{
		var attacker = result.attacker;
		var defender = result.defender;
		if (defender.lifeComponent == null) return;
		if (result.isDamagePrevented()) return;
		if (!result.isMissileAttack) return;
		double missileDeflection = defender.statsComponent.getTotal("MissileDeflection");
		if (missileDeflection <= 0) return;
		if (!Utils.roll(missileDeflection)) return;
		int damageAttempt = result.getTotalDamageBeforeResists();
		result.isDeflected = true;
		result.damageDeflected = damageAttempt;
	}
}
