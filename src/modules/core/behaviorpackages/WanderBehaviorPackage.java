/*
 * Builds the wander-state rules in order. First comes an optional leash that clears the wander
 * goal when the creature is too far from its follow target. Next, abilities are checked, and a
 * usable one is used at attack cost. Last is a move, floor-restricted when a tile id is set, at
 * move cost.
 */
package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;
import modules.core.behaviors.actions.ClearWanderGoalAction;
import modules.core.entityconditions.TooFarFromFollowTarget;

class WanderBehaviorPackage implements BehaviorPackage {
	public byte tileRestrictionId;
	/**
	 * -1 means no preference. Only positive values add the leash rule and the start-rule value.
	 */
	public int preferredDistanceFromSummoner = -1;

	public WanderBehaviorPackage() {
	}

	@Override
	public void apply(RuleSet ruleSet) {
		if (preferredDistanceFromSummoner > 0) {
			// Ends no turn, so the ability and move rules below are still reached this turn.
			ruleSet.whenInState("wander").and(new TooFarFromFollowTarget(preferredDistanceFromSummoner))
					.thenPerformAction(new ClearWanderGoalAction());
		}

		// CheckAbilities must run before the CanUseAbility test. The ability rule is registered
		// ahead of the move, so a creature that can act uses its ability instead of moving.
		ruleSet.whenInState("wander").thenPerformAction(Actions.CheckAbilities);

		ruleSet.whenInState("wander").and(Conditions.CanUseAbility).thenPerformAction(Actions.UseAbility)
				.thenEndTurn(TurnCosts.AttackCost);

		if (tileRestrictionId > 0) {
			ruleSet.whenInState("wander").thenPerformAction(Actions.FloorRestrictedWander(tileRestrictionId))
					.thenEndTurn(TurnCosts.MoveCost);
		} else {
			ruleSet.whenInState("wander").thenPerformAction(Actions.Wander).thenEndTurn(TurnCosts.MoveCost);
		}
	}

	@Override
	public void initialize(Rule startRule) {
		if (preferredDistanceFromSummoner > 0) {
			// Stores the distance as a creature value at start.
			startRule.thenPerformAction(Actions.setValue("preferredDistanceFromSummoner", preferredDistanceFromSummoner));
		}
	}
}
