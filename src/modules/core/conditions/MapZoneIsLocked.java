/*
 * Passes when the target carries a map zone reference component that is marked locked; anything
 * else fails.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class MapZoneIsLocked extends Condition {
	@Override
	public String getKey() {
		return "MapZoneIsLocked";
	}

	@Override
	public boolean test(GameContextService ctx, Entity self, Params params) {
		var target = TriggerUtil.getTarget(ctx, self, params);
		// Both a missing target and a target without a zone reference count as not locked.
		if (target == null || target.mapZoneReferenceComponent == null) return false;

		return target.mapZoneReferenceComponent.isLocked;
	}
}
