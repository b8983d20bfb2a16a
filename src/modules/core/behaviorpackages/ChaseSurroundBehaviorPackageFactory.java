/*
 * Builds a ChaseSurroundBehaviorPackage, registered as "chase_surround", from parameters. It
 * splits overrideStates on commas, reads returnState, and copies four doubles plus the
 * nearbyAllies count into the package. There is no fireStepOffChance parameter because the package
 * has no fire rule.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;
import dalrovel.StringUtils;

import java.util.ArrayList;

public class ChaseSurroundBehaviorPackageFactory extends BehaviorPackageFactory {

	public ChaseSurroundBehaviorPackageFactory() {
		super("chase_surround");
	}

	@Override
	public BehaviorPackage create(GameContextService gameContext,
			RuleSet ruleSet, Params params) {
		String statesToOverrideParam = params.getStr("overrideStates");
		ArrayList<String> statesToOverride = StringUtils.split(statesToOverrideParam,",");
		String returnState = params.getStr("returnState");
		ChaseSurroundBehaviorPackage behaviorPackage = new ChaseSurroundBehaviorPackage(statesToOverride,returnState);
		behaviorPackage.preferredDistance = params.getDouble("preferredDistance", 0d);
		behaviorPackage.preferredDistanceStepBackChance = params.getDouble("preferredDistanceStepBackChance", 0d);
		// The fallback of 0.5 differs from the field default of 0, so the ranger step-back rule is
		// present unless configured as 0.
		behaviorPackage.stepBackChance = params.getDouble("stepBackChance", .5d);
		behaviorPackage.doorCheese = params.getDouble("doorCheese", 0d);
		// An integer with a fallback of 3, matching the package's field default.
		behaviorPackage.nearbyAllies = params.getInt("nearbyAllies",3);
		return behaviorPackage;
	}

}
