/*
 * Passes when the resolved target reports isDead; a null target also returns true.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class IsDead extends Condition {
	@Override
	public String getKey() {
		return "IsDead";
	}

	@Override
	public boolean test(GameContextService ctx, Entity self, Params params) {
		var target = TriggerUtil.getTarget(ctx, self, params);
		if (target == null) return true;
		return target.isDead();
	}
}
