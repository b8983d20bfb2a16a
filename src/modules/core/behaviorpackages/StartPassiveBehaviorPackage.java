/*
 * Adds no per-turn rules. It only extends the start rule so the creature begins with isPassive set
 * to 1 and is made neutral.
 */
package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import modules.core.behaviors.Actions;

class StartPassiveBehaviorPackage implements BehaviorPackage {

	public StartPassiveBehaviorPackage() {
	}

	@Override
	public void apply(RuleSet ruleSet) {

	}

	@Override
	public void initialize(Rule startRule) {
		// The wyrm rising rules test isPassive equal to 1 and skip rising for such creatures.
		startRule.thenPerformAction(Actions.setValue("isPassive", 1)).thenPerformAction(Actions.makeNeutral());
	}
}
