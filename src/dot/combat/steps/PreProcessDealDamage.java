/*
 * Passes the attack's damage after resists from attacker to defender into the combat service's
 * damage pre-processing, after writing the exchange to the dev debug output.
 */
package dot.combat.steps;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;

import dalrovel.Utils;

public class PreProcessDealDamage implements CombatSequenceAction
{

	private final GameContextService service;

	public PreProcessDealDamage(GameContextService service)
	{
		this.service = service;
	}

	@Override
	public void execute(AttackResult result)
	{
		var combatService = service.combatService;
		var attacker = result.attacker;
		var defender = result.defender;
		var damage = result.totalDamageAfterResists;
		Utils.devDebugPrintln(attacker + " -> " + damage + " -> " + defender);
		// No prevention or zero check is made here, so the amount goes on exactly as computed.
		combatService.preProcessDealDamage(attacker, defender, damage);
	}
}
