/*
 * Marks an attack against the player as parried, either outright when the attacker has a positive
 * IsParried stat or by rolling the player's ParryChance. didProcessParry is set before any other
 * check, so later runs on the same result do nothing even when this one bailed out early.
 */
package dot.combat.steps;

import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.DefinedStatModifiers;

import dalrovel.Utils;

public class Parry implements CombatSequenceAction
{

	@Override
	public void execute(AttackResult result)
	{
		var attacker = result.attacker;
		var defender = result.defender;


		if (result.didProcessParry) return;
		result.didProcessParry = true;

		if (defender.lifeComponent == null) return;
		if (!defender.isPlayer()) return;
		if (result.isDamagePrevented()) return;
		double isParried = attacker.statsComponent.getTotal("IsParried");
		if (isParried > 0)
		{
			result.isParried = true;
			return;
		}
		double parryChance = result.getStat(DefinedStatModifiers.ParryChance, defender);
		if (Utils.roll(parryChance))
		{
			result.isParried = true;
			return;
		}
	}
}
