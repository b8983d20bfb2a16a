/*
 * Makes the attacker take damage from its own SelfAttackDamage stat whenever the attack's damage
 * is not prevented, routed through the combat service with the defender as the source.
 */
package dot.combat.steps;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.DefinedStatModifiers;

public class SelfDamage implements CombatSequenceAction
{
	private final GameContextService service;

	public SelfDamage(GameContextService service)
	{
		this.service = service;
	}


	@Override
	public void execute(AttackResult result)
	{
		var combatService = service.combatService;
		var attacker = result.attacker;
		var defender = result.defender;
		if (result.isDamagePrevented()) return;
		if (attacker == null) return;
		// Truncated to an int, e.g. 2.7 becomes 2, and any value under 1 means no self damage.
		int selfDamage = (int) result.getStat(DefinedStatModifiers.SelfAttackDamage, attacker);
		if (selfDamage <= 0) return;
		// Recorded on the result as well as dealt.
		result.selfDamage = selfDamage;
		combatService.preProcessDealDamage(defender, attacker, selfDamage);
	}
}
