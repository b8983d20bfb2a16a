/*
 * Builds a ChaseBehaviorPackage, registered as "chase", from parameters. It splits overrideStates
 * on commas, reads returnState, and copies five doubles into the package's fields, each with a
 * fallback. The timeout field is not set here.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;
import dalrovel.StringUtils;

import java.util.ArrayList;

public class ChaseBehaviorPackageFactory extends BehaviorPackageFactory {

	public ChaseBehaviorPackageFactory() {
		super("chase");
	}

	@Override
	public BehaviorPackage create(GameContextService gameContext,
			RuleSet ruleSet, Params params) {
		String statesToOverrideParam = params.getStr("overrideStates");
		ArrayList<String> statesToOverride = StringUtils.split(statesToOverrideParam,",");
		String returnState = params.getStr("returnState");
		ChaseBehaviorPackage behaviorPackage = new ChaseBehaviorPackage(statesToOverride,returnState);
		behaviorPackage.preferredDistance = params.getDouble("preferredDistance", 0d);
		behaviorPackage.preferredDistanceStepBackChance = params.getDouble("preferredDistanceStepBackChance", 0d);
		// The fallback of 0.5 differs from the package's field default of 0, so packages built
		// here include the ranger step-back rule unless it is configured as 0.
		behaviorPackage.stepBackChance = params.getDouble("stepBackChance", .5d);
		behaviorPackage.doorCheese = params.getDouble("doorCheese", 0d);
		// A fallback of 1 keeps the fire step-off rule on unless the parameter is set to 0 or
		// below.
		behaviorPackage.fireStepOffChance = params.getDouble("fireStepOffChance",1d);
		return behaviorPackage;
	}

}
