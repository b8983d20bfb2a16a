/*
 * Drives civilians with a single "move" state that runs on two counters. MoveDelay throttles how
 * often the civilian actually moves. ChangeAction counts down to the next re-roll of SubState.
 * When ChangeAction reaches 0, SubState picks wandering paths, visiting the inn or staying home,
 * and ChangeAction is reset to 80–120. The SubState value then chooses which CivilianActions step
 * runs.
 */
package modules.core.behaviors.civilian;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

public class CivilianBehavior extends Behaviour {

	private static final long serialVersionUID = -6854711786795139348L;
	private final RuleSet ruleSet;

	public CivilianBehavior(GameContextService service, byte wanderPathFloorStyleId) {
		RuleSet ruleSet = new RuleSet();
		
		// Custom sub-state
		// ---------------------
		final int WANDER_PATHS = 0;
		// The random pick uses WANDER_PATHS and STAY_HOME as its bounds, so VISIT_INN must stay
		// numerically between them to be reachable.
		final int VISIT_INN = 1;
		final int STAY_HOME = 2;
		
		// Count down the move delay and the action change timer.
		ruleSet.whenInState("move").thenPerformAction(Actions.decreaseCount("MoveDelay")).thenPerformAction(Actions.decreaseCount("ChangeAction"));
		
		// While MoveDelay is still 0 or above after its decrement, the turn ends without moving.
		ruleSet.whenInState("move").and(Conditions.equalOrGreater("MoveDelay", 0)).thenEndTurn(TurnCosts.MoveCost);
		ruleSet.whenInState("move").and(Conditions.equalOrLess("ChangeAction", 0)).
			// Decides what the state should do. Can wander paths, visit the inn room or stay home.
			thenPerformAction(Actions.setRandomValue("SubState", WANDER_PATHS, STAY_HOME ))
			// Set a delay between 80 and 120
			.thenPerformAction(Actions.setRandomValue("ChangeAction", 80, 120)).
			thenEndTurn(TurnCosts.MoveCost);
		// MoveDelay is re-rolled to between 3 and 6 each time the civilian gets past the delay
		// check.
		ruleSet.whenInState("move").thenPerformAction(Actions.setRandomValue("MoveDelay", 3, 6));
		
		ruleSet.whenInState("move").and(Conditions.equal("SubState", VISIT_INN))
			.thenPerformAction(CivilianActions.VisitInn).thenEndTurn(TurnCosts.MoveCost);
		
		ruleSet.whenInState("move").and(Conditions.equal("SubState", WANDER_PATHS))
			.thenPerformAction(CivilianActions.SlowWanderPaths(wanderPathFloorStyleId)).thenEndTurn(TurnCosts.MoveCost);
		
		ruleSet.whenInState("move").and(Conditions.equal("SubState", STAY_HOME))
			.thenPerformAction(CivilianActions.StayHome).thenEndTurn(TurnCosts.MoveCost);
		
		// The rule set starts in "move" and never leaves it.
		ruleSet.setState("move");

		this.ruleSet = ruleSet;
	}

	@Override
	public String getCurrentState() {
		return ruleSet.getCurrentState();
	}

	@Override
	public boolean update(GameContextService service, Entity entity) {
		// This always returns true, whatever the rules did.
		ruleSet.execute(entity, service);
		return true;
	}

}
