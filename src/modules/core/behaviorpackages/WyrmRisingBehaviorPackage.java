/*
 * Drives a buried wyrm surfacing. In a listed state, a non-passive wyrm with an enemy within range
 * 4 moves to wyrm_rising. There the rising counter goes up each turn an enemy stays within 5 and
 * down otherwise. At 3 it resets, takes aboveSprite, becomes targetable and not stealthy, and
 * enters aboveState. At -3 it turns passive and goes to belowState.
 */
package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import java.util.List;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

class WyrmRisingBehaviorPackage implements BehaviorPackage {
	public String aboveState;
	public String belowState;
	public String aboveSprite;
	private List<String> statesToOverride;

	public WyrmRisingBehaviorPackage(List<String> statesToOverride) {
		this.statesToOverride = statesToOverride;
	}

	@Override
	public void apply(RuleSet ruleSet) {
		// Starting needs the tighter range 4. Once rising, an enemy that is within 5 but not 4
		// keeps the count going up.
		var startRiseRange = 4;
		var stopRiseRange = 5;

		var turnsToRise = 3;
		var turnsToLower = 4;

		// turnsToLower drops to 3 before use, so the lowering rule fires at rising -3, not -4.
		turnsToLower--;

		ruleSet.whenInState(statesToOverride).andNot(Conditions.equal("isPassive", 1)).and(Conditions.EnemyNearby(startRiseRange))
				.thenSetState("wyrm_rising");

		// Tested before the counting rules, which end the turn. From 0, three turns in range raise
		// rising to 3, and the fourth turn surfaces.
		ruleSet.whenInState("wyrm_rising").andNot(Conditions.equal("isPassive", 1)).and(Conditions.equalOrGreater("rising", turnsToRise))
				.thenPerformAction(Actions.setValue("rising", 0)).thenPerformAction(Actions.setSprite(aboveSprite))
				.thenPerformAction(Actions.MakeTargetable).thenPerformAction(Actions.SetNotStealthy).thenSetState(aboveState)
				.thenEndTurn(TurnCosts.DefaultCost);

		// Marks the wyrm passive on the way down, so the override-state rule above stops sending
		// it back to wyrm_rising.
		ruleSet.whenInState("wyrm_rising").and(Conditions.equalOrLess("rising", -turnsToLower))
				.thenPerformAction(Actions.setValue("isPassive", 1)).thenPerformAction(Actions.setValue("rising", 0))
				.thenSetState(belowState).thenEndTurn(TurnCosts.DefaultCost);

		ruleSet.whenInState("wyrm_rising").andNot(Conditions.equal("isPassive", 1))
				.and(Conditions.EnemyNearby(stopRiseRange)).thenPerformAction(Actions.increaseCount("rising"))
				.thenEndTurn(TurnCosts.DefaultCost);

		ruleSet.whenInState("wyrm_rising").andNot(Conditions.EnemyNearby(stopRiseRange)).thenPerformAction(Actions.decreaseCount("rising"))
				.thenEndTurn(TurnCosts.DefaultCost);
	}

	@Override
	public void initialize(Rule startRule) {

	}
}
