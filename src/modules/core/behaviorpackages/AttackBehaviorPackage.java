/*
 * Adds an "attack" state to a rule set. The overridden states enter it when an enemy is seen and
 * the entity is aggressive. Inside the state the entity checks its abilities, then uses an ability
 * or attacks in range at attack cost, and otherwise ends the turn at move cost. How the state is
 * left depends on whether a return state was given.
 */
package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import java.util.List;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

class AttackBehaviorPackage implements BehaviorPackage {
	private List<String> statesToOverride;
	public String returnState;
	
	public AttackBehaviorPackage(List<String> statesToOverride, String returnState) {
		this.statesToOverride = statesToOverride;
		this.returnState = returnState;
	}
	
	@Override
	public void apply(RuleSet ruleSet) {
		// With no return state, losing sight of the enemy or aggression keeps the entity in attack
		// and just ends its turn at the default cost.
		if (returnState!=null) {
			ruleSet.whenInState("attack").and(Conditions.DontSeeEnemy).thenSetState(returnState);
			ruleSet.whenInState("attack").andNot(Conditions.IsAggressive).thenSetState(returnState);
		} else {
			ruleSet.whenInState("attack").and(Conditions.DontSeeEnemy).thenEndTurn(TurnCosts.DefaultCost);
			ruleSet.whenInState("attack").andNot(Conditions.IsAggressive).thenEndTurn(TurnCosts.DefaultCost);
		}
		ruleSet.whenInState(statesToOverride).and(Conditions.SeeEnemy).and(Conditions.IsAggressive)
			.thenSetState("attack");
		ruleSet.whenInState("attack")
			.thenPerformAction(Actions.CheckAbilities);

		ruleSet.whenInState("attack").and(Conditions.CanUseAbility)
			.thenPerformAction(Actions.UseAbility)
			.thenEndTurn(TurnCosts.AttackCost);
		
		ruleSet.whenInState("attack").and(Conditions.InAttackRange)
			.thenPerformAction(Actions.Attack)
			.thenEndTurn(TurnCosts.AttackCost);
		
		// This catch-all rule performs no movement action, so an attacker out of range and with no
		// usable ability only spends a move-cost turn.
		ruleSet.whenInState("attack")
			.thenEndTurn(TurnCosts.MoveCost);
	}

	/**
	 * Adds nothing to the start rule.
	 */
	@Override
	public void initialize(Rule startRule) {
	}

}
