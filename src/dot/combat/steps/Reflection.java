/*
 * Bounces a fixed amount of damage back at a melee attacker standing next to the defender, taken
 * from the defender's Reflection stat rather than from the damage dealt.
 */
package dot.combat.steps;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.DefinedStatModifiers;

public class Reflection implements CombatSequenceAction
{

	private final GameContextService service;

	public Reflection(GameContextService service)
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
		int damageBeforeResists = result.getTotalDamageBeforeResists();
		// Only the presence of damage before resists matters here; the reflected amount does not
		// scale with it.
		if (damageBeforeResists <= 0) return;
		if (attacker.lifeComponent == null) return;

		// Truncated to an int, so a Reflection of 0.9 reflects nothing.
		int reflection = (int) result.getStat(DefinedStatModifiers.Reflection, defender);
		if (reflection <= 0) return;
		if (!result.isMelee()) return;
		if (attacker.lineDistanceTo(defender) > 1) return;

		result.damageReflected = reflection;
		// The defender is the source and the attacker the target, reversing the usual direction.
		combatService.preProcessDealDamage(defender, attacker, result.damageReflected);
	}

}
