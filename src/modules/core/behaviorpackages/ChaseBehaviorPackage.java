/*
 * Adds a "chase" state that overridden states enter when an enemy is seen and the entity is
 * aggressive. Losing sight forgets the chased enemy and returns to returnState, as does losing
 * aggression. Optional step-back, door and fire rules are added only when their chance or distance
 * is above zero. They are followed by the ability check, ability use, attack in range and finally
 * a Chase move. The tuning fields must be set before apply runs, because apply reads them only to
 * decide which rules to register.
 */
package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import java.util.List;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;
import modules.core.entityconditions.EnemyTooCloseForPreference;

class ChaseBehaviorPackage implements BehaviorPackage {
	private List<String> statesToOverride;
	public String returnState;
	/**
	 * For each of these tuning values, zero means the matching rule is left out. fireStepOffChance
	 * starts at 1, so its rule is included by default.
	 */
	public double preferredDistance = 0;
	public double stepBackChance = 0;
	public double doorCheese = 0;
	public double preferredDistanceStepBackChance = 0;
	public double timeout = 0;
	public double fireStepOffChance = 1;
	
	public ChaseBehaviorPackage(List<String> statesToOverride, String returnState) {
		this.statesToOverride = statesToOverride;
		this.returnState = returnState;
	}
	
	@Override
	public void apply(RuleSet ruleSet) {
		// The most recently chased enemy is forgotten before switching back, but not when leaving
		// because aggression was lost.
		ruleSet.whenInState("chase").and(Conditions.DontSeeEnemy).thenPerformAction(Actions.ForgetMostRecentChasedEnemy).thenSetState(returnState);
		ruleSet.whenInState("chase").andNot(Conditions.IsAggressive).thenSetState(returnState);
		ruleSet.whenInState(statesToOverride).and(Conditions.SeeEnemy).and(Conditions.IsAggressive)
			.thenSetState("chase");
		// Each optional rule ends the turn at move cost after its action. All of them are
		// registered ahead of the ability and attack rules.
		if (stepBackChance>0) {
			ruleSet.whenInState("chase").and(Conditions.EnemyTooCloseForRanger)
				.andRollSuccess(stepBackChance).and(Conditions.RoomToBackUp)
				.thenPerformAction(Actions.BackUpRandom).thenEndTurn(TurnCosts.MoveCost);
		}
		if (preferredDistance>0 && preferredDistanceStepBackChance>0) {
			// The distance is cast to int, so a preferredDistance of 2.7 builds the condition with
			// 2.
			ruleSet.whenInState("chase").and(new EnemyTooCloseForPreference((int)preferredDistance))
				.andRollSuccess(preferredDistanceStepBackChance).and(Conditions.RoomToBackUp)
				.thenPerformAction(Actions.BackUpAway).thenEndTurn(TurnCosts.MoveCost);
		}
		if (doorCheese>0) {
			ruleSet.whenInState("chase").and(Conditions.InDoor).and(Conditions.EnemyBesideUs)
				.andRollSuccess(doorCheese).and(Conditions.AlliesNearby)
				.thenPerformAction(Actions.DoorCheese).continueIfActionsSucceed().thenEndTurn(TurnCosts.MoveCost);
		}
		if (fireStepOffChance>0) {
			ruleSet.whenInState("chase").and(Conditions.InAttackRange).and(Conditions.StandingOnFire)
				.andRollSuccess(fireStepOffChance)
				.thenPerformAction(Actions.FireStepOff).continueIfActionsSucceed().thenEndTurn(TurnCosts.MoveCost);
		}
		
		ruleSet.whenInState("chase")
			.thenPerformAction(Actions.CheckAbilities);
		
		ruleSet.whenInState("chase").and(Conditions.CanUseAbility)
			.thenPerformAction(Actions.UseAbility)
			.thenEndTurn(TurnCosts.AttackCost);
		
		ruleSet.whenInState("chase").and(Conditions.InAttackRange)
			.thenPerformAction(Actions.Attack)
			.thenEndTurn(TurnCosts.AttackCost);

		// With a preferred distance, the entity moves only while ChaseIsWithinPreferenceRange
		// holds. Without one, it always chases at move cost.
		if (preferredDistance>0) {
			ruleSet.whenInState("chase")
				.and(Conditions.ChaseIsWithinPreferenceRange)
				.thenPerformAction(Actions.Chase)
				.thenEndTurn(TurnCosts.MoveCost);
		} else {
			ruleSet.whenInState("chase")
				.thenPerformAction(Actions.Chase)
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
