/*
 * Passes when the target's alignment component holds the id of the alignment named by the key
 * param. A missing target, key, known alignment or alignment component each yields false, and only
 * the two param problems are logged.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.Logger;
import dot.data.alignment.AlignmentBank;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

/**
 * Whether an entity has the alignment given by the key parameter
 */
public class IsAlignment extends Condition {
	@Override
	public String getKey() {
		return "IsAlignment";
	}

	@Override
	public boolean test(GameContextService ctx, Entity self, Params params) {
		var target = TriggerUtil.getTarget(ctx, self, params);
		if (target == null) return false;

		var alignmentKey = params.getStr("key", null);
		if (alignmentKey == null) {
			Logger.warning("IsAlignment condition requires a key parameter.");
			return false;
		}

		// The key is resolved through AlignmentBank so that the comparison below is made by id
		// rather than by string.
		var checkAlignment = AlignmentBank.instance.getSafe(alignmentKey);
		if (checkAlignment == null) {
			Logger.warning("IsAlignment condition references unknown alignment: " + alignmentKey);
			return false;
		}

		var alignmentComponent = target.alignmentComponent;
		if (alignmentComponent == null) return false;
		// An entity without an alignment component never matches, even if the key names a known
		// alignment.
		if (checkAlignment.id == alignmentComponent.alignment) return true;
		return false;
	}
}
