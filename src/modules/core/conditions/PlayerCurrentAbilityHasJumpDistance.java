/*
 * Passes when the ability of the player's last attack passes TriggerUtil's jump check for the
 * distance param, which defaults to 1. With no combat context or no ability there is nothing to
 * check, so it fails.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class PlayerCurrentAbilityHasJumpDistance extends Condition {
	@Override
	public String getKey() {
		return "PlayerCurrentAbilityHasJumpDistance";
	}

	@Override
	public boolean test(GameContextService ctx, Entity self, Params params) {
		var combatContext = ctx.lastPlayerAttackCombatContext;
		if (combatContext == null) return false;

		var playerAbility = combatContext.ability;
		if (playerAbility == null) return false;

		// check distance param
		var distance = params.getInt("distance", 1);

		// fail only if this check fails
		var didFail = TriggerUtil.doesAbilityJumpCheckFail(playerAbility, combatContext, distance);
		// Only a failed jump check makes the condition fail.
		if (didFail) return false;
		return true;
	}
}
