/*
 * Counts the turns a creature spends in the listed states without seeing an enemy, and seeing one
 * resets the count to 0. When the count reaches lowerTimeout, it is zeroed and the creature
 * switches to returnState.
 */
package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import java.util.List;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;

class WyrmLowerTimeoutBehaviorPackage implements BehaviorPackage {
	/**
	 * The threshold. The running counter is the creature value of the same name.
	 */
	public int lowerTimeout = 15;

	private List<String> statesToOverride;
	public String returnState;

	public WyrmLowerTimeoutBehaviorPackage(List<String> statesToOverride, String returnState) {
		this.statesToOverride = statesToOverride;
		this.returnState = returnState;
	}

	@Override
	public void apply(RuleSet ruleSet) {
		ruleSet.whenInState(statesToOverride).and(Conditions.SeeEnemy)
				.thenPerformAction(Actions.setValue("lowerTimeout", 0));

		ruleSet.whenInState(statesToOverride).andNot(Conditions.SeeEnemy)
				.thenPerformAction(Actions.increaseCount("lowerTimeout"));

		// Tested after this turn's increment. Counting from 0 with a threshold of 15, the
		// fifteenth unbroken unseen turn raises it to 15 and switches state that same turn.
		ruleSet.whenInState(statesToOverride).and(Conditions.equalOrGreater("lowerTimeout", lowerTimeout))
				.thenPerformAction(Actions.setValue("lowerTimeout", 0)).thenSetState(returnState);
	}

	@Override
	public void initialize(Rule startRule) {

	}
}
