/*
 * Passes purely on the context's overworld flag; self and params are ignored, so every caller gets
 * the same answer.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class InOverworld extends Condition {
	@Override
	public String getKey() {
		return "InOverworld";
	}

	@Override
	public boolean test(GameContextService ctx, Entity self, Params params) {
		return ctx.isOverworld;
	}
}
