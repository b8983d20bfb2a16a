/*
 * Reads the comma-separated overrideStates list and the aboveState, belowState and aboveSprite
 * names into a WyrmRisingBehaviorPackage. None of these params has a default.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;
import dalrovel.StringUtils;

public class WyrmRisingBehaviorPackageFactory extends BehaviorPackageFactory {
	public WyrmRisingBehaviorPackageFactory() {
		super("wyrm_rising");
	}

	@Override
	public BehaviorPackage create(GameContextService service, RuleSet ruleSet, Params params) {
		var statesToOverrideParam = params.getStr("overrideStates");
		var statesToOverride = StringUtils.split(statesToOverrideParam, ",");
		var behaviorPackage = new WyrmRisingBehaviorPackage(statesToOverride);
		// Assigned after construction and read only when apply builds the rules, so they must be
		// set before then.
		behaviorPackage.aboveState = params.getStr("aboveState");
		behaviorPackage.belowState = params.getStr("belowState");
		behaviorPackage.aboveSprite = params.getStr("aboveSprite");
		return behaviorPackage;
	}
}
