/*
 * Passes only when the resolved target reports isPlayer; a missing target fails.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class IsPlayer extends Condition {

	@Override
	public String getKey() {
		return "IsPlayer";
	}

	@Override
	public boolean test(GameContextService ctx, Entity self, Params params) {
		var target = TriggerUtil.getTarget(ctx, self, params);
		if (target == null) return false;

		return target.isPlayer();
	}
}
