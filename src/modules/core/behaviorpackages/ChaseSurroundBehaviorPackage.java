/*
 * Mirrors the chase package under the state name "chase_surround". Movement is done by a
 * ChaseSurroundAction whose requiredNearbyAllies comes from nearbyAllies. Rules for lost sight,
 * lost aggression, optional step-back and door handling, and ability and attack are registered as
 * in chase, but there is no fire step-off rule. The tuning fields must be set before apply, which
 * reads them once to choose which rules to add.
 */
package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import java.util.List;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;
import modules.core.behaviors.actions.ChaseSurroundAction;

class ChaseSurroundBehaviorPackage implements BehaviorPackage {
	private List<String> statesToOverride;
	public String returnState;
	public double preferredDistance = 0;
	public double stepBackChance = 0;
	public double doorCheese = 0;
	public double preferredDistanceStepBackChance = 0;
	public int nearbyAllies = 3;
	
	public ChaseSurroundBehaviorPackage(List<String> statesToOverride, String returnState) {
		this.statesToOverride = statesToOverride;
		this.returnState = returnState;
	}
	
	@Override
	public void apply(RuleSet ruleSet) {
		// This one string names the state for every rule here and matches the name the factory
		// registers.
		String _CHASE_SURROUND = "chase_surround";
		ruleSet.whenInState(_CHASE_SURROUND).and(Conditions.DontSeeEnemy).thenPerformAction(Actions.ForgetMostRecentChasedEnemy).thenSetState(returnState);
		ruleSet.whenInState(_CHASE_SURROUND).andNot(Conditions.IsAggressive).thenSetState(returnState);
		ruleSet.whenInState(statesToOverride).and(Conditions.SeeEnemy).and(Conditions.IsAggressive)
			.thenSetState(_CHASE_SURROUND);
		if (stepBackChance>0) {
			ruleSet.whenInState(_CHASE_SURROUND).and(Conditions.EnemyTooCloseForRanger)
				.andRollSuccess(stepBackChance).and(Conditions.RoomToBackUp)
				.thenPerformAction(Actions.BackUpRandom).thenEndTurn(TurnCosts.MoveCost);
		}
		if (preferredDistance>0 && preferredDistanceStepBackChance>0) {
			// Uses the shared Conditions.EnemyTooCloseForPreference instead of building one from
			// preferredDistance, so here preferredDistance only decides whether the rule is added.
			ruleSet.whenInState(_CHASE_SURROUND).and(Conditions.EnemyTooCloseForPreference)
				.andRollSuccess(preferredDistanceStepBackChance).and(Conditions.RoomToBackUp)
				.thenPerformAction(Actions.BackUpAway).thenEndTurn(TurnCosts.MoveCost);
		}
		if (doorCheese>0) {
			ruleSet.whenInState(_CHASE_SURROUND).and(Conditions.InDoor).and(Conditions.EnemyBesideUs)
				.andRollSuccess(doorCheese).and(Conditions.AlliesNearby)
				.thenPerformAction(Actions.DoorCheese).continueIfActionsSucceed().thenEndTurn(TurnCosts.MoveCost);
		}
		
		ruleSet.whenInState(_CHASE_SURROUND)
			.thenPerformAction(Actions.CheckAbilities);
		
		ruleSet.whenInState(_CHASE_SURROUND).and(Conditions.CanUseAbility)
			.thenPerformAction(Actions.UseAbility)
			.thenEndTurn(TurnCosts.AttackCost);
		
		ruleSet.whenInState(_CHASE_SURROUND).and(Conditions.InAttackRange)
			.thenPerformAction(Actions.Attack)
			.thenEndTurn(TurnCosts.AttackCost);

		// A single action instance is created per apply call and attached to whichever movement
		// rule is registered. Its ally threshold is copied from nearbyAllies at that moment.
		ChaseSurroundAction surroundAction = new ChaseSurroundAction();
		surroundAction.requiredNearbyAllies = nearbyAllies;
		
		// With a preferred distance, the surround move runs only while
		// ChaseIsWithinPreferenceRange holds. Otherwise it runs every turn that reaches this rule.
		if (preferredDistance>0) {
			ruleSet.whenInState(_CHASE_SURROUND)
			.and(Conditions.ChaseIsWithinPreferenceRange)
				.thenPerformAction(surroundAction)
				.thenEndTurn(TurnCosts.MoveCost);
		} else {
			ruleSet.whenInState(_CHASE_SURROUND)
				.thenPerformAction(surroundAction)
			.thenEndTurn(TurnCosts.MoveCost);
		}
	}

	/**
	 * Adds nothing to the start rule.
	 */
	@Override
	public void initialize(Rule startRule) {
		
	}

}
