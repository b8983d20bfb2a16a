/*
 * Adds extra physical damage from the attacker's FirstStrikeDamage stat, but only while the
 * defender is still at full health, so the bonus lands only on a blow against an unhurt target.
 */
package dot.combat.steps;

import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.DefinedStatModifiers;

public class FirstStrike implements CombatSequenceAction
{

	@Override
	public void execute(AttackResult result)
	{
		var attacker = result.attacker;
		var defender = result.defender;
		if (defender.lifeComponent == null) return;
		if (!defender.lifeComponent.isFullHealth()) return;
		double firstStrike = result.getStatIgnoreModifiersOnly(DefinedStatModifiers.FirstStrikeDamage, attacker);
		if (firstStrike <= 0) return;
		result.addDamage("physical", firstStrike);
	}

}
