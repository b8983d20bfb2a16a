/*
 * Decides whether a hit knocks the defender back, and sets result.knockbackResult on every path.
 * Non-aggressive and non-physical attacks are excluded outright. Otherwise the
 * KnockbackChance-versus-KnockbackResist test must come out Applied, and the attacker's
 * KnockbackMagnitude must reach at least one tile. Only then does the knockback service attempt
 * the move.
 */
package dot.combat.steps;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.AttemptedDebuffResult;
import dot.combat.CombatSequenceAction;
import dot.combat.KnockbackService;
import dot.data.DefinedStatModifiers;
import dot.data.abilities.AbilityAttackSpecialModifierType;

public class Knockback implements CombatSequenceAction
{
	private final GameContextService service;

	public Knockback(GameContextService service)
	{
		this.service = service;
	}

	@Override
	public void execute(AttackResult result)
	{
		var knockbackService = service.knockbackService;
		var attacker = result.attacker;
		var defender = result.defender;
		boolean noHit = result.hasSpecialModifier(AbilityAttackSpecialModifierType.NonAggressive);
		if (noHit)
		{
			result.knockbackResult = AttemptedDebuffResult.NotApplied;
			return;
		}
		boolean isNonPhysical = result.hasSpecialModifier(AbilityAttackSpecialModifierType.NonPhysical);
		if (isNonPhysical)
		{
			result.knockbackResult = AttemptedDebuffResult.NotApplied;
			return;
		}

		AttemptedDebuffResult applyKnockBack = result.onHitDebuffTest(DefinedStatModifiers.KnockbackChance,
				DefinedStatModifiers.KnockbackResist);
		// Any outcome other than Applied is stored as the test returned it rather than being
		// collapsed to NotApplied.
		if (applyKnockBack != AttemptedDebuffResult.Applied)
		{
			result.knockbackResult = applyKnockBack;
			return;
		}


		// The cast truncates toward zero, so a magnitude of 1.9 moves one tile and anything below
		// 1 means no knockback.
		int distance = (int) result.getStat(DefinedStatModifiers.KnockbackMagnitude, attacker);
		if (distance <= 0)
		{
			result.knockbackResult = AttemptedDebuffResult.NotApplied;
			return;
		}

		KnockbackService.KnockbackResult knockbackResult = knockbackService.handleKnockback(result, result.attacker, result.defender, distance);
		// Applied is reported only when the knockback service says it actually moved the defender.
		if (knockbackResult.didKnockback) result.knockbackResult = AttemptedDebuffResult.Applied;
		else result.knockbackResult = AttemptedDebuffResult.NotApplied;


		// The flag goes on the defender's stats component, so the knockback is marked outside this
		// attack result too.
		if (result.knockbackResult == AttemptedDebuffResult.Applied) defender.statsComponent.knockbackflag = true;
	}
}
