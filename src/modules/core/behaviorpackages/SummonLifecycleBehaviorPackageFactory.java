/*
 * Reads lifetime bounds, an optional bonus stat and a comma-separated state list into a
 * SummonLifecycleBehaviorPackage. The state list defaults to wander, chase and hunt.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;
import dalrovel.StringUtils;

public class SummonLifecycleBehaviorPackageFactory extends BehaviorPackageFactory {
	public SummonLifecycleBehaviorPackageFactory() {
		super("summon_lifecycle");
	}

	@Override
	public BehaviorPackage create(GameContextService service, RuleSet ruleSet, Params params) {
		var minTurns = params.getInt("minTurns", -1);
		var maxTurns = params.getInt("maxTurns", -1);
		var bonusStat = params.getStr("bonusStat", null);
		var statesToOverrideParam = params.getStr("statesToOverride", "wander,chase,hunt");
		var statesToOverride = StringUtils.split(statesToOverrideParam, ",");

		// The bonus is skipped only when both bounds were left at -1. The player's total in the
		// named stat is cast to int and shifts both bounds. For example, bounds of 5 and 8 with a
		// total of 2.7 become 7 and 10.
		if(bonusStat != null && !(minTurns == -1 && maxTurns == -1)) {
			var bonus = (int)service.player.statsComponent.getTotal(bonusStat);
			minTurns += bonus;
			maxTurns += bonus;
		}

		var behaviorPackage = new SummonLifecycleBehaviorPackage(minTurns, maxTurns, statesToOverride);

		return behaviorPackage;
	}
}
