/*
 * Gives a summoned creature a limited lifetime. At start it clears count and, when minTurns is
 * positive, draws turns_alive between minTurns and maxTurns. Each turn in a listed state, count
 * rises unless the creature has NeverDespawn. Once count reaches turns_alive, the creature deletes
 * itself and ends the turn.
 */
package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import java.util.List;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

class SummonLifecycleBehaviorPackage implements BehaviorPackage {

	private final int minTurns;
	private final int maxTurns;
	/**
	 * The lifetime rules fire only while the creature is in one of these states.
	 */
	private final List<String> statesToOverride;

	public SummonLifecycleBehaviorPackage(int minTurns, int maxTurns, List<String> statesToOverride) {
		this.minTurns = minTurns;
		this.maxTurns = maxTurns;
		this.statesToOverride = statesToOverride;
	}

	@Override
	public void apply(RuleSet ruleSet) {
		// A minTurns of 0 or below, such as the factory's -1 default, adds no rules.
		var hasLimitedTurns = minTurns > 0;

		if(hasLimitedTurns) {
			// Tested before the counting rule, so it sees last turn's count. With turns_alive 3,
			// count goes 0 to 3 over three turns, and the fourth turn deletes.
			ruleSet.whenInState(statesToOverride)
					.and(Conditions.equalOrGreater("count", "turns_alive"))
					.thenPerformAction(Actions.DeleteSelf)
					.thenEndTurn(TurnCosts.DefaultCost);

			// Ends no turn, so the creature's other rules still run after the increment.
			ruleSet.whenInState(statesToOverride)
					.andNot(Conditions.hasStat("NeverDespawn"))
					.thenPerformAction(Actions.increaseCount("count"));
		}
	}

	@Override
	public void initialize(Rule startRule) {
		var hasLimitedTurns = minTurns > 0;

		if (hasLimitedTurns) {
			startRule.thenPerformAction(Actions.clearValue("count"))
				.thenPerformAction(Actions.setRandomValue("turns_alive", minTurns, maxTurns));
		} else {
			startRule.thenPerformAction(Actions.clearValue("count"));
		}
	}
}
