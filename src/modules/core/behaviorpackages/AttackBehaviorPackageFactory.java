/*
 * Builds an AttackBehaviorPackage, registered as "attack", from two parameters: the
 * comma-separated states to override and the state to return to. It reads no other tuning values.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;
import dalrovel.StringUtils;

import java.util.ArrayList;

public class AttackBehaviorPackageFactory extends BehaviorPackageFactory {

	public AttackBehaviorPackageFactory() {
		super("attack");
	}

	@Override
	public BehaviorPackage create(GameContextService gameContext,
			RuleSet ruleSet, Params params) {
		String statesToOverrideParam = params.getStr("overrideStates");
		ArrayList<String> statesToOverride = StringUtils.split(statesToOverrideParam,",");
		// If this yields null, the package keeps the entity in the attack state instead of
		// switching back.
		String returnState = params.getStr("returnState");
		AttackBehaviorPackage behaviorPackage = new AttackBehaviorPackage(statesToOverride,returnState);
		return behaviorPackage;
	}

}
