package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

/**
 * Wanders like the plain wander package but idles a random number of turns between steps, counting
 * "MoveDelay" down between them.
 */
class SlowWanderBehaviorPackage implements BehaviorPackage {
	public byte tileRestrictionId;
	public int minimumTurnDelay;
	public int maximumTurnDelay;

	public SlowWanderBehaviorPackage() {
	}

	@Override
	public void apply(RuleSet ruleSet) {

		// Registered before the wander rule so a waiting creature spends its turn counting down.
		// The test starts at 1, so a delay of 3 passes it for 3, 2 and 1.
		ruleSet.whenInState("slow_wander").and(Conditions.equalOrGreater("MoveDelay", 1))
				.thenPerformAction(Actions.decreaseCount("MoveDelay")).thenEndTurn(TurnCosts.MoveCost);

		// 0 means no floor restriction was resolved.
		if (tileRestrictionId > 0) {
			ruleSet.whenInState("slow_wander").thenPerformAction(Actions.FloorRestrictedWander(tileRestrictionId))
					.thenPerformAction(Actions.setRandomValue("MoveDelay", minimumTurnDelay, maximumTurnDelay))
					.thenEndTurn(TurnCosts.MoveCost);
		} else {
			ruleSet.whenInState("slow_wander").thenPerformAction(Actions.Wander)
					.thenPerformAction(Actions.setRandomValue("MoveDelay", minimumTurnDelay, maximumTurnDelay))
					.thenEndTurn(TurnCosts.MoveCost);
		}
	}

	@Override
	public void initialize(Rule startRule) {

	}
}
