/*
 * Passes for the player itself, or for a target whose map behavior component has nearbyFlag set; a
 * missing target or component fails.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class IsVisibleToPlayer extends Condition {
	@Override
	public String getKey() {
		return "IsVisibleToPlayer";
	}

	@Override
	public boolean test(GameContextService ctx, Entity self, Params params) {
		var target = TriggerUtil.getTarget(ctx, self, params);
		if (target == null) return false;

		if (target.isPlayer()) return true;

		var mapBehaviorComponent = target.mapBehaviorComponent;
		if (mapBehaviorComponent == null) return false;

		// Visibility is read from nearbyFlag rather than computed here, so the result is only as
		// current as that flag.
		return mapBehaviorComponent.nearbyFlag;
	}
}
