/*
 * Passes when the player's isAligned check accepts the target that TriggerUtil resolves from self
 * and params.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

/**
 * Whether an entity is aligned to the player
 */
public class IsAlignedToPlayer extends Condition {
	@Override
	public String getKey() {
		return "IsAlignedToPlayer";
	}

	@Override
	public boolean test(GameContextService ctx, Entity self, Params params) {
		var player = ctx.player;

		var target = TriggerUtil.getTarget(ctx, self, params);
		// With no resolvable target the condition passes; IsPlayer and HasTag in this package fail
		// in that case.
		if (target == null) return true;

		return player.isAligned(target);
	}
}
