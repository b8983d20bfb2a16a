/*
 * Builds an AggressionTimeoutBehaviorPackage, registered under "aggressionTimeout", from
 * parameters. It reads a comma-separated overrideStates list, the returnState, the timeout length
 * and an optional passive sprite. It then sets the timeout and sprite on the package after
 * construction.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;
import dalrovel.StringUtils;

import java.util.ArrayList;

public class AggressionTimeoutBehaviorPackageFactory extends BehaviorPackageFactory {

	public AggressionTimeoutBehaviorPackageFactory() {
		super("aggressionTimeout");
	}

	@Override
	public BehaviorPackage create(GameContextService gameContext,
			RuleSet ruleSet, Params params) {
		String statesToOverrideParam = params.getStr("overrideStates");
		ArrayList<String> statesToOverride = StringUtils.split(statesToOverrideParam,",");
		String returnState = params.getStr("returnState");
		// The fallback of 15 matches the package's own field default.
		int aggressiveTimeoutStr = params.getRangedInt("aggressiveTimeout",15);
		AggressionTimeoutBehaviorPackage behaviorPackage = new AggressionTimeoutBehaviorPackage(statesToOverride,returnState);
		behaviorPackage.aggressiveTimeout = aggressiveTimeoutStr;
		// With the fallback "default", the passive sprite rule is added unless the parameter is
		// explicitly "none".
		behaviorPackage.passiveSprite = params.getStr("passiveSprite", "default");
		return behaviorPackage;
	}

}
