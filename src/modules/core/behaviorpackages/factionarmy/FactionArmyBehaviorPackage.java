/*
 * Builds the faction army's state machine by adding rules to a RuleSet. Each rule pairs one or
 * more FactionArmyState values with optional rolls and Conditions, then sets a state, runs Actions
 * or ends the turn at TurnCosts.MoveCost. apply adds the battle-joining rules first, then
 * chance-based entry into Defend and Patrol, optional city target refreshing, and each state's own
 * rules, with wander last. Most states register ClearTileTarget as their entry action.
 */
package modules.core.behaviorpackages.factionarmy;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import modules.core.behaviors.TurnCosts;

public class FactionArmyBehaviorPackage implements BehaviorPackage {
	/**
	 * These chances are probabilities passed to andRollSuccess, and a chance of 0 or less means
	 * its entry rule is not added.
	 */
	public double defendChance = 0.04;
	public double invadeChance = 0.02;
	public double patrolChance = 0.10;
	public boolean attackCities;

	public FactionArmyBehaviorPackage() {
		super();
		attackCities = false;
	}

	@Override
	public void initialize(Rule startingRule) {
	}

	@Override
	public void apply(RuleSet rule) {
		// Battle rules are added before every other rule, including the rules of the other states.
		joinBattle(rule);

		// entry conditions
		if (defendChance > 0) {
			// A roaming army switches to Defend only when the roll succeeds and the faction still
			// needs defenders.
			rule.whenInState(FactionArmyState.Wander, FactionArmyState.Patrol)
					.andRollSuccess(defendChance)
					.and(Conditions.DefendersNeeded).thenSetState(FactionArmyState.Defend);
		}

		if (patrolChance > 0) {
			rule.whenInState(FactionArmyState.Wander).andRollSuccess(patrolChance)
					.thenSetState(FactionArmyState.Patrol);
		}

		// City target refreshing is added only when attackCities is set, and the constructor
		// leaves it false.
		if (this.attackCities) {
			rule.whenInState(FactionArmyState.Wander,FactionArmyState.Patrol,FactionArmyState.Invade,FactionArmyState.AttackLocation)
					.thenPerformAction(Actions.RefreshLocationAttackTargets);
		}

		defend(rule);
		attackArmy(rule);
		attackCity(rule);
		patrol(rule);
		wander(rule);
	}

	private void wander(RuleSet rule) {
		rule.addEntryAction(FactionArmyState.Wander, Actions.ClearTileTarget);

		rule.whenInState(FactionArmyState.Wander).thenPerformAction(Actions.UpdateWanderTarget);
		rule.whenInState(FactionArmyState.Wander).thenPerformAction(Actions.MoveToTarget)
				.thenEndTurn(TurnCosts.MoveCost);
		// Runs last in apply, once every state's rules are in place.
		rule.setState(FactionArmyState.Wander);
	}

	private void patrol(RuleSet rule) {
		rule.addEntryAction(FactionArmyState.Patrol, Actions.ClearTileTarget);

		rule.whenInState(FactionArmyState.Patrol).thenPerformAction(Actions.UpdatePatrolTarget);
		rule.whenInState(FactionArmyState.Patrol).and(Conditions.HasTarget)
				.thenPerformAction(Actions.MoveToTarget)
				.thenEndTurn(TurnCosts.MoveCost);
		// Without a patrol target the army falls back to Wander and still ends the turn at move
		// cost.
		rule.whenInState(FactionArmyState.Patrol).andNot(Conditions.HasTarget).thenSetState(FactionArmyState.Wander)
				.thenEndTurn(TurnCosts.MoveCost);
	}

	private void attackCity(RuleSet rule) {
		rule.addEntryAction(FactionArmyState.AttackLocation, Actions.ClearTileTarget);

		// AttackLocation works in three steps: leave when no attackable target is stored, attack
		// once within distance 1 of it, and otherwise keep moving toward it.
		rule.whenInState(FactionArmyState.AttackLocation).andNot(Conditions.SeeAttackableLocation)
				.thenSetState(FactionArmyState.Wander);
		rule.whenInState(FactionArmyState.AttackLocation).and(Conditions.AttackableLocationNearby(1)).thenPerformAction(Actions.AttackLocation)
				.thenEndTurn(TurnCosts.MoveCost);
		rule.whenInState(FactionArmyState.AttackLocation).thenPerformAction(Actions.MoveToAttackLocation)
				.thenEndTurn(TurnCosts.MoveCost);
	}

	private void attackArmy(RuleSet rule) {
		rule.addEntryAction(FactionArmyState.AttackArmy, Actions.ClearTileTarget);

		rule.whenInState(FactionArmyState.Wander, FactionArmyState.Patrol, FactionArmyState.Invade).and(Conditions.SeeEnemy)
				.thenSetState(FactionArmyState.AttackArmy);
		// An army attacking a location breaks off only for an enemy within distance 3, while
		// roaming armies react to any visible enemy.
		rule.whenInState(FactionArmyState.AttackLocation).and(Conditions.SeeEnemy).and(Conditions.EnemyNearby(3)).thenSetState(FactionArmyState.AttackArmy);
		rule.whenInState(FactionArmyState.Wander, FactionArmyState.Patrol, FactionArmyState.Invade).and(Conditions.SeeAttackableLocation)
				.thenSetState(FactionArmyState.AttackLocation);
		// A location marked not attackable becomes attackable only while the faction's attack
		// timeout is 0 or less. The timeout is then reset and targets refreshed before the army
		// enters AttackLocation.
		rule.whenInState(FactionArmyState.Wander, FactionArmyState.Patrol, FactionArmyState.Invade).
				and(Conditions.SeeNotAttackableLocation).andNot(Conditions.LocationAttackOnTimeout).
				thenPerformAction(Actions.MarkNotAttackableLocationAsAttackable).
				thenPerformAction(Actions.ResetLocationAttackTimeout).
				thenPerformAction(Actions.RefreshLocationAttackTargets).
				thenSetState(FactionArmyState.AttackLocation);
		rule.whenInState(FactionArmyState.AttackArmy).andNot(Conditions.SeeEnemy).thenSetState(FactionArmyState.Wander);

		rule.whenInState(FactionArmyState.AttackArmy).and(Conditions.EnemyNearby(1)).thenPerformAction(Actions.AttackEnemy)
				.thenEndTurn(TurnCosts.MoveCost);
		rule.whenInState(FactionArmyState.AttackArmy).thenPerformAction(Actions.MoveToEnemy)
				.thenEndTurn(TurnCosts.MoveCost);
	}

	private void defend(RuleSet rule) {
		rule.addEntryAction(FactionArmyState.Defend, Actions.ClearTileTarget);

		// Each check gives a 1% chance to leave Defend for Patrol.
		rule.whenInState(FactionArmyState.Defend).andRollSuccess(0.01).thenSetState(FactionArmyState.Patrol);
		// An enemy within 4 triggers an attack only inside territory the faction leads, while an
		// enemy within 1 triggers one anywhere.
		rule.whenInState(FactionArmyState.Defend).and(Conditions.EnemyNearby(4)).and(Conditions.InsideFriendlyTerritory)
				.thenSetState(FactionArmyState.AttackArmy);
		rule.whenInState(FactionArmyState.Defend).and(Conditions.EnemyNearby(1)).thenSetState(FactionArmyState.AttackArmy);
		rule.whenInState(FactionArmyState.Defend).thenPerformAction(Actions.UpdateDefendTarget);

		rule.whenInState(FactionArmyState.Defend).and(Conditions.HasTarget).thenPerformAction(Actions.MoveToTarget)
				.thenEndTurn(TurnCosts.MoveCost);
		// Added last among the Defend rules, with no condition.
		rule.whenInState(FactionArmyState.Defend).thenSetState(FactionArmyState.Wander);
	}

	private void joinBattle(RuleSet rule) {
		// Battle targets are refreshed in every state except BuildFort.
		rule.whenInState(FactionArmyState.Wander, 
				FactionArmyState.Patrol, 
				FactionArmyState.Invade, 
				FactionArmyState.Defend, 
				FactionArmyState.AttackArmy, 
				FactionArmyState.AttackLocation, 
				FactionArmyState.JoinBattle).thenPerformAction(Actions.RefreshBattleTargets);
		
		rule.whenInState(FactionArmyState.Wander, 
				FactionArmyState.Patrol, 
				FactionArmyState.Invade, 
				FactionArmyState.Defend, 
				FactionArmyState.AttackArmy, 
				FactionArmyState.AttackLocation).and(Conditions.SeeAlliedBattleNearby).
				thenSetState(FactionArmyState.JoinBattle);
		rule.whenInState(FactionArmyState.JoinBattle).andNot(Conditions.SeeAlliedBattleNearby).thenSetState(FactionArmyState.Wander);

		// Joins the battle once within distance 1 of it, and otherwise moves toward it.
		rule.whenInState(FactionArmyState.JoinBattle).and(Conditions.AlliedBattleNearby(1)).thenPerformAction(Actions.JoinBattle)
				.thenEndTurn(TurnCosts.MoveCost);
		rule.whenInState(FactionArmyState.JoinBattle).thenPerformAction(Actions.MoveToAlliedBattleLocation)
				.thenEndTurn(TurnCosts.MoveCost);
	}
}
