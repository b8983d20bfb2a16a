/*
 * Passes when any entity at the target's map position has a feature tagged fire, such as a burning
 * tile feature.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class IsStandingOnFire extends Condition {
	@Override
	public String getKey() {
		return "IsStandingOnFire";
	}

	@Override
	public boolean test(GameContextService ctx, Entity self, Params params) {
		var mapRegionService = ctx.mapRegionService;
		var target = TriggerUtil.getTarget(ctx, self, params);
		if (target == null) return true;

		var mapPosition = target.getMapPosition();

		// Entities without a feature component or feature are filtered out first, so only real
		// features are checked for the fire tag.
		var ret = mapRegionService.getEntitiesAtPosition(mapPosition)
			.stream()
			.filter(e -> e.featureComponent != null)
			.filter(e -> e.featureComponent.feature != null)
			.anyMatch(e -> e.featureComponent.feature.hasTag("fire"));

		return ret;
	}
}
