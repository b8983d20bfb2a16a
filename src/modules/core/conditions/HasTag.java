/*
 * Passes when the resolved target's monster component has the tag named by the tag param. A
 * missing target, tag param or monster component yields false, and only the missing tag param is
 * logged as a warning.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class HasTag extends Condition {

	@Override
	public String getKey() {
		return "HasTag";
	}

	@Override
	public boolean test(GameContextService ctx, Entity self, Params params) {
		var target = TriggerUtil.getTarget(ctx, self, params);
		if (target == null) return false;

		var tag = params.getStr("tag", null);
		// A missing tag is a setup error in the params, so it is logged rather than silently
		// failing.
		if (tag == null) {
			Logger.warning("HasTag condition requires a tag parameter.");
			return false;
		}

		var creatureComponent = target.monsterComponent;
		if (creatureComponent == null) return false;

		return creatureComponent.hasTag(tag);
	}
}
