/*
 * Builds the wyrm_lower package from the comma-separated overrideStates list, the returnState
 * name, and lowerTimeout read through getRangedInt with 15 as the default.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;
import dalrovel.StringUtils;

public class WyrmLowerBehaviorPackageFactory extends BehaviorPackageFactory {
	public WyrmLowerBehaviorPackageFactory() {
		super("wyrm_lower");
	}

	@Override
	public BehaviorPackage create(GameContextService service, RuleSet ruleSet, Params params) {
		// overrideStates and returnState are read with no default, unlike lowerTimeout.
		var statesToOverrideParam = params.getStr("overrideStates");
		var statesToOverride = StringUtils.split(statesToOverrideParam, ",");
		var returnState = params.getStr("returnState");
		var behaviorPackage = new WyrmLowerTimeoutBehaviorPackage(statesToOverride, returnState);
		// Set after construction. apply reads it, so it must be in place before apply runs.
		behaviorPackage.lowerTimeout = params.getRangedInt("lowerTimeout", 15);
		return behaviorPackage;
	}
}
