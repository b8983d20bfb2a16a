/*
 * Builds a rule-driven state machine over the states start, wander, wander_nochase, hunt and
 * chase, and runs it once for each update call. The "aggressive" value starts at 0 and becomes 1
 * once an enemy attacks. The chase-state attack and ability rules need it at 1 or more, so an
 * unprovoked creature follows enemies it sees but does not strike them. While non-aggressive and
 * chasing, it may get bored and wander for a random number of turns counted in "no_chase". The
 * step-back, preferred-distance and door rules are added only when their settings are above zero.
 */
package modules.core.behaviors.curious;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

/**
 * A simple behaviour that makes creatures hunt their enemies.
 */
public class CuriousCreatureBehavior extends Behaviour {
	
	private static final long serialVersionUID = 4722058701329229663L;
	/**
	 * Public and final, so callers can read the state machine directly; getCurrentState and update
	 * both delegate to it.
	 */
	public final RuleSet ruleSet;
	
	/**
	 * Create a CuriousCreatureBehavior with the given options.
	 */
	public CuriousCreatureBehavior(
			GameContextService gameContext,
			int noChaseTurnsMin, int noChaseTurnsMax,
			double boredomChance,
			double preferredDistance,
			double preferredDistanceStepBackChance,
			double stepBackChance,
			double doorCheese
	) {
		// Construct behaviour.
		RuleSet ruleSet = new RuleSet();
		
		// Start
		ruleSet
			.whenInState("start")
			.thenPerformAction(Actions.setValue("aggressive", 0))
			.thenSetState("wander");

		// Aggression
		ruleSet
			.whenInState("hunt", "chase", "wander")
			.and(Conditions.equal("aggressive", 0))
			.and(Conditions.EnemyAttackedUs)
			.thenPerformAction(Actions.setValue("aggressive", 1));

		// Being attacked while in wander_nochase both ends the no-chase spell and sets aggressive,
		// so the creature is free to chase and attack.
		ruleSet
			.whenInState("wander_nochase")
			.and(Conditions.equal("aggressive", 0))
			.and(Conditions.EnemyAttackedUs)
			.thenSetState("wander")
			.thenPerformAction(Actions.setValue("aggressive", 1));

		// Non-aggressive
		ruleSet
			.whenInState("wander_nochase")
			.thenPerformAction(Actions.decreaseCount("no_chase"));
		// The rule above decreases no_chase on each pass through wander_nochase, so a count drawn
		// as 14 brings the creature back to wander after 14 decreases.
		ruleSet
			.whenInState("wander_nochase")
			.and(Conditions.equalOrLess("no_chase", 0))
			.thenSetState("wander");

		// Do a small wander while in the no_chase state.
		ruleSet
			.whenInState("wander_nochase")
			.thenPerformAction(Actions.Wander)
			.thenEndTurn(TurnCosts.MoveCost);
		
		// Peaceful Overrides
		ruleSet
			.whenInState("hunt", "chase")
			.and(Conditions.Peaceful)
			.thenSetState("wander");
		
		// Seeing an enemy from hunt or wander switches to chase; being attacked by an unseen enemy
		// instead selects a hunt target and switches to hunt.
		ruleSet
			.whenInState("hunt", "wander")
			.and(Conditions.SeeEnemy)
			.thenSetState("chase");
		
		ruleSet
			.whenInState("hunt", "wander")
			.and(Conditions.DontSeeEnemy)
			.and(Conditions.EnemyAttackedUs)
			.thenPerformAction(Actions.SelectHuntTarget)
			.thenSetState("hunt");
	
		// Boredom applies only to a non-aggressive chaser; with the factory default of 0.05 it
		// fires on roughly one roll in twenty and stores a random no_chase count between the min
		// and max.
		ruleSet
			.whenInState("chase")
			.and(Conditions.equal("aggressive", 0))
			.andRollSuccess(boredomChance)
			.thenPerformAction(Actions.Wander)
			.thenPerformAction(Actions.setRandomValue("no_chase", noChaseTurnsMin, noChaseTurnsMax))
			.thenSetState("wander_nochase")
			.thenEndTurn(TurnCosts.MoveCost);
		
		// A lost enemy that is still alive is forgotten and hunted. The next rule covers a lost
		// enemy that is no longer alive and returns to wander.
		ruleSet
			.whenInState("chase")
			.and(Conditions.DontSeeEnemy)
			.and(Conditions.MostRecentChasedEnemyIsAlive)
			.thenPerformAction(Actions.ForgetMostRecentChasedEnemy)
			.thenPerformAction(Actions.SelectHuntTarget)
			.thenSetState("hunt");

		ruleSet
			.whenInState("chase")
			.and(Conditions.DontSeeEnemy)
			.thenPerformAction(Actions.ForgetMostRecentChasedEnemy)
			.thenSetState("wander");
			
		ruleSet
			.whenInState("hunt")
			.and(Conditions.HuntTimedOut)
			.thenSetState("wander");
		
		ruleSet
			.whenInState("chase")
			.thenPerformAction(Actions.CheckAbilities);
		
		// Step Back
		if (stepBackChance > 0) {
			ruleSet
				.whenInState("chase")
				.and(Conditions.EnemyTooCloseForRanger)
				.andRollSuccess(stepBackChance)
				.and(Conditions.RoomToBackUp)
				.thenPerformAction(Actions.BackUpRandom)
				.thenEndTurn(TurnCosts.MoveCost);
		}
		
		// The preferred-distance back-up needs both the distance and its chance above zero, and it
		// also requires room to back up.
		if ((preferredDistance > 0) && (preferredDistanceStepBackChance >0)) {
			ruleSet
				.whenInState("chase")
				.and(Conditions.EnemyTooCloseForPreference)
				.andRollSuccess(preferredDistanceStepBackChance)
				.and(Conditions.RoomToBackUp)
				.thenPerformAction(Actions.BackUpAway)
				.thenEndTurn(TurnCosts.MoveCost);
		}
		
		// Doors
		if (doorCheese > 0) {
			// continueIfActionsSucceed ties the turn ending to the result of the DoorCheese
			// action.
			ruleSet
				.whenInState("chase")
				.and(Conditions.InDoor)
				.and(Conditions.EnemyBesideUs)
				.andRollSuccess(doorCheese)
				.and(Conditions.AlliesNearby)
				.thenPerformAction(Actions.DoorCheese)
				.continueIfActionsSucceed()
				.thenEndTurn(TurnCosts.MoveCost);
		}
		
		// Attack or Use Ability
		ruleSet
			.whenInState("chase")
			.and(Conditions.CanUseAbility)
			.and(Conditions.equalOrGreater("aggressive", 1))
			.thenPerformAction(Actions.UseAbility)
			.thenEndTurn(TurnCosts.AttackCost);
				
		ruleSet
			.whenInState("chase")
			.and(Conditions.InAttackRange)
			.and(Conditions.equalOrGreater("aggressive", 1))
			.thenPerformAction(Actions.Attack)
			.thenEndTurn(TurnCosts.AttackCost);
		
		// The hunt rule is followed by an unconditional rule for the hunt state that sets the
		// state to wander.
		ruleSet
			.whenInState("hunt")
			.thenPerformAction(Actions.Hunt)
			.continueIfActionsSucceed()
			.thenEndTurn(TurnCosts.MoveCost);
		
		ruleSet
			.whenInState("hunt")
			.thenSetState("wander");
			
		ruleSet
			.whenInState("wander")
			.thenPerformAction(Actions.Wander)
			.thenEndTurn(TurnCosts.MoveCost);
			
		// With a preferred distance set, the creature chases only while
		// ChaseIsWithinPreferenceRange holds. With no preferred distance, chase has no such
		// condition.
		if (preferredDistance > 0) {
			ruleSet
				.whenInState("chase")
				.and(Conditions.ChaseIsWithinPreferenceRange)
				.thenPerformAction(Actions.Chase)
				.thenEndTurn(TurnCosts.MoveCost);
		} else {
			ruleSet
				.whenInState("chase")
				.thenPerformAction(Actions.Chase)
				.thenEndTurn(TurnCosts.MoveCost);
		}
		
		// The start state's single rule resets aggressive to 0 and moves to wander, so every new
		// behaviour begins peaceful.
		ruleSet.setState("start");
		this.ruleSet = ruleSet;
	}

	@Override
	public String getCurrentState() {
		return ruleSet.getCurrentState();
	}
	
	@Override
	public boolean update(GameContextService gameContext, Entity entity) {
		ruleSet.execute(entity, gameContext);
		return true;
	}
}
