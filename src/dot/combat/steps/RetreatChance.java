/*
 * Lets the attacker step back after attacking. On a successful RetreatChance roll, the combat
 * service pushes the attacker away from the defender, and the resulting tile is recorded.
 * didProcessRetreat is set before any other check, so the roll happens at most once per result.
 */
package dot.combat.steps;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.DefinedStatModifiers;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

public class RetreatChance implements CombatSequenceAction
{

	private final GameContextService service;

	public RetreatChance(GameContextService service)
	{
		this.service = service;
	}


	@Override
	public void execute(AttackResult result)
	{
		var combatService = service.combatService;
		var defender = result.defender;
		var attacker = result.attacker;
		if (result.didProcessRetreat) return;
		result.didProcessRetreat = true;
		if (defender.lifeComponent == null) return;

		double retreatChance = result.getStat(DefinedStatModifiers.RetreatChance, attacker);
		if (retreatChance == 0) return;
		if (!Utils.roll(retreatChance)) return;

		MapPosition position = combatService.push(defender, attacker);
		// When no tile is found, newPosition and isRetreat keep their earlier values.
		if (position != null)
		{
			result.newPosition = position;
			result.isRetreat = true;
		}
	}
}
