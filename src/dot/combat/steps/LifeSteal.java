/*
 * Heals the attacker by a fraction of the physical damage the defender actually took, when the
 * attacker's LifeSteal stat is positive and the defender has a life component.
 */
package dot.combat.steps;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.DefinedStatModifiers;

import dalrovel.Utils;

public class LifeSteal implements CombatSequenceAction
{
	private final GameContextService service;

	public LifeSteal(GameContextService service)
	{
		this.service = service;
	}

	@Override
	public void execute(AttackResult result)
	{
		var modifyHealthService = service.modifyHealthService;
		var defender = result.defender;
		var attacker = result.attacker;
		if (defender.lifeComponent == null) return;

		// apply lifesteal
		double lifeSteal = result.getStat(DefinedStatModifiers.LifeSteal, attacker);
		if (lifeSteal > 0)
		{
			// LifeSteal acts as a multiplier on realPhysicalDamage, e.g. 0.25 on 20 damage gives
			// 5.0, which is then rounded to an int heal amount.
			int lifeStealBase = Utils.weightedRound(lifeSteal * result.realPhysicalDamage);
			double actualAmountLifeStolen = modifyHealthService.heal(attacker, lifeStealBase);
			// Records what heal reports as actually restored, floored to an int, rather than the
			// amount requested.
			result.lifeSteal = (int) Math.floor(actualAmountLifeStolen);
		}
	}

}
