/*
 * Runs the bookkeeping at the start of an attack. It shows an aggression alert for a nearby
 * attacker and flags the player as attacked this turn. It also turns the defender hostile toward
 * the attacker by remembering where and by whom it was hit and by hating the attacker's alignment.
 * Attacks with DoesNotAggro, or friendly player abilities, skip the hostility and on-hit effects.
 * They still record the attacker's target and copy the ability's hit-splash setting onto the
 * result.
 */
package dot.combat.steps;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.abilities.AbilityData;
import dot.data.abilities.MonsterAbilityData;
import dot.interaction.AggressionAlertService;

import dalrovel.map.MapPosition;

public class InitialSetup implements CombatSequenceAction
{

	private final GameContextService service;

	public InitialSetup(GameContextService service)
	{
		this.service = service;
	}

	@Override
	public void execute(AttackResult result)
	{
		var defender = result.defender;
		var attacker = result.attacker;
		var ability = result.abilityUsed;

		boolean doesNotAggro = result.hasSpecialModifier(AbilityAttackSpecialModifierType.DoesNotAggro)
				|| (ability instanceof AbilityData playerAbility && playerAbility.isFriendly);


		AggressionAlertService aggressionAlertService = service.aggressionAlertService;

		if (attacker.isNearby()) aggressionAlertService.checkAndDisplayAlert(attacker);

		// Set on the shared service rather than on the result, so it persists beyond this one
		// AttackResult.
		if (defender.isPlayer()) service.playerWasAttackedLastTurn = true;


		// ---------------------------------------------
		// handle defender hate for attacker (line of sight)
		// ---------------------------------------------
		if (defender.lineOfSightComponent != null && !doesNotAggro)
		{
			MapPosition attackerPosition = attacker.getMapPosition();
			defender.lineOfSightComponent.lastAttackedFrom = attackerPosition;
			// update which enemy we hate the most

			defender.lineOfSightComponent.setLastAttackedBy(attacker);
		}

		// Not guarded by doesNotAggro, so even friendly or non-aggroing attacks update what the
		// attacker last targeted.
		if (attacker.lineOfSightComponent != null)
		{
			attacker.lineOfSightComponent.setLastAttackTarget(defender);
		}


		// ---------------------------------------------
		// handle defender hate for attacker (Alignment)
		// ---------------------------------------------
		if (defender.alignmentComponent != null
				&& attacker.alignmentComponent != null
				&& !doesNotAggro)
		{
			defender.alignmentComponent.hatefulTowardsAlignment = attacker.alignmentComponent.alignment;
		}

		// Player and monster abilities are separate types and each carries its own hideHitSplash;
		// any other ability type leaves the result's value unchanged.
		if (ability != null)
		{
			if (ability instanceof AbilityData playerAbility)
				result.hideHitSplash = playerAbility.hideHitSplash;
			if (ability instanceof MonsterAbilityData monsterAbility)
				result.hideHitSplash = monsterAbility.hideHitSplash;
		}


		if (defender.mapBehaviorComponent != null && !doesNotAggro)
		{
			if (defender.mapBehaviorComponent.onHitEffects != null)
			{
				// The defender's on-hit effects run with the defender as their subject, and only
				// for attacks that provoke hostility.
				service.immediateEffectService.execute(defender.mapBehaviorComponent.onHitEffects, defender);
			}
		}
	}
}
