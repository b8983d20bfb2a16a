/*
 * Registers under the key startPassive. Each create call returns a new
 * StartPassiveBehaviorPackage, and the service, rule set and params are not read.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;

public class StartPassiveBehaviorPackageFactory extends BehaviorPackageFactory {
	public StartPassiveBehaviorPackageFactory() {
		super("startPassive");
	}

	@Override
	public BehaviorPackage create(GameContextService service, RuleSet ruleSet, Params params) {
		// The package holds no fields, so there is nothing to configure.
		return new StartPassiveBehaviorPackage();
	}
}
