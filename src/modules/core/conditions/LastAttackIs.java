/*
 * Tests the context's last attack, whatever its source, against the params using the matching
 * logic of PlayerLastAttackIs.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class LastAttackIs extends Condition {
	@Override
	public String getKey() {
		return "LastAttackIs";
	}

	@Override
	public boolean test(GameContextService ctx, Entity self, Params params) {
		// does not use TriggerUtil.getTarget

		var attackResult = ctx.lastAttack;
		if (attackResult == null) return false;

		// Sharing attackIs keeps this check and the player-only variant matching in the same way.
		return PlayerLastAttackIs.attackIs(attackResult, params);
	}
}
