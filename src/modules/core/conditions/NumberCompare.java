/*
 * Resolves the key param against self into a number and compares it with one of equals, less_than
 * or greater_than.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;
import dalrovel.Utils;

/**
 * dynamic numbers for comparisons
 */
public class NumberCompare extends Condition {
	@Override
	public String getKey() {
		return "NumberCompare";
	}

	@Override
	public boolean test(GameContextService ctx, Entity self, Params params) {
		var key = params.getStr("key", null, self);
		// A missing or unparsable value becomes 0, so a key that does not resolve compares as
		// zero.
		double value = Utils.parseDouble(key, 0);

		// Only the first bound present is used, in the order equals, less_than, greater_than; with
		// no bound the result is false.
		var equals = params.getDouble("equals");
		if (equals != null) {
			return value == equals;
		}

		var lessThan = params.getDouble("less_than");
		if (lessThan != null) {
			return value < lessThan;
		}

		var greaterThan = params.getDouble("greater_than");
		if (greaterThan != null) {
			return value > greaterThan;
		}
		return false;
	}
}
