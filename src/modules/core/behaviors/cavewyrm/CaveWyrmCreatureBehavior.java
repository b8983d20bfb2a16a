package modules.core.behaviors.cavewyrm;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

/**
 * States run start, then invisible, then hidden, then active. Burrowing returns the wyrm from
 * active to hidden, never to invisible.
 */
public class CaveWyrmCreatureBehavior extends Behaviour {

	private static final long serialVersionUID = 7447132923090532784L;
	private final RuleSet ruleSet;

	public CaveWyrmCreatureBehavior(GameContextService service) {
		RuleSet ruleSet = new RuleSet();

		// Make sure the worm is set below ground and blocks tiles during start.
		// Then mark it as invisible
		ruleSet.whenInState("start")
			.thenPerformAction(Actions.blockTile)
			.thenPerformAction(Actions.SetBelowGround)
			.thenPerformAction(CaveWyrmActions.SetRange)
			.thenSetState("invisible");
		
		// Wait until we see an enemy. Then move in a 2 stage animation.
		// So first show an extrusion of the head and thorax (like a sand worm unhidden). 
		// Then move to "hidden" state, the stage before the wyrm actually surfaces.
		ruleSet.whenInState("invisible")
			.and(Conditions.SeeEnemy)
			.andRollSuccess(0.8)
			.thenPerformAction(CaveWyrmActions.ShowExtrudingHead)
			.thenSetState("hidden")
			.thenEndTurn(TurnCosts.MoveCost);
		
		// When an enemy is in sight, surface fully and remove the extruding head.
		ruleSet.whenInState("hidden")
			.and(Conditions.SeeEnemy)
			.andRollSuccess(0.85)
			.thenPerformAction(Actions.SetAboveGround)
			.thenPerformAction(Actions.UnblockTile)
			.continueIfActionsSucceed()
			.thenPerformAction(CaveWyrmActions.HideExtrudingHead)
			.thenSetState("active");
		
		// Default action. While active check our abilities first
		ruleSet.whenInState("active").thenPerformAction(Actions.CheckAbilities);
		
		// If no enemy is in sight, 90% chance of burrowing back into hiding.
		ruleSet.whenInState("active").and(Conditions.DontSeeEnemy)
			.and(Conditions.CanBurrow)
			.andRollSuccess(0.90)
			.thenPerformAction(CaveWyrmActions.ShowExtrudingHead)
			.thenPerformAction(Actions.SetBelowGround)
			.thenPerformAction(Actions.blockTile)
			.thenSetState("hidden")
			.thenEndTurn(TurnCosts.MoveCost);
		
		// This burrow rule tests for the absence of SeeEnemy and otherwise takes the same steps as
		// the rule above.
		ruleSet.whenInState("active").andNot(Conditions.SeeEnemy)
		.and(Conditions.CanBurrow)
		.andRollSuccess(0.90)
		.thenPerformAction(CaveWyrmActions.ShowExtrudingHead)
		.thenPerformAction(Actions.SetBelowGround)
		.thenPerformAction(Actions.blockTile)
		.thenSetState("hidden")
		.thenEndTurn(TurnCosts.MoveCost);

		// Check our abilities while active, try an ability or a direct attack.
		ruleSet.whenInState("active").and(Conditions.SeeEnemy)
			.and(Conditions.CanUseAbility)
			.thenPerformAction(Actions.UseAbility)
			.thenEndTurn(TurnCosts.AttackCost);
		
		// This rule checks only InAttackRange, with no SeeEnemy condition.
		ruleSet.whenInState("active").and(Conditions.InAttackRange)
			.thenPerformAction(Actions.Attack)
			.thenEndTurn(TurnCosts.AttackCost);

		// Unconditional rule for the three non-start states. It ends the turn with MoveCost when
		// nothing else in the state has ended it.
		ruleSet.whenInState("active", "hidden", "invisible")
			.thenEndTurn(TurnCosts.MoveCost);
			
		// Every new wyrm begins in "start". That rule runs its setup and moves straight on to
		// "invisible".
		ruleSet.setState("start");

		this.ruleSet = ruleSet;
	}

	@Override
	public String getCurrentState() {
		return ruleSet.getCurrentState();
	}

	@Override
	public boolean update(GameContextService service, Entity entity) {
		// Returns true whatever the rule set did this turn.
		ruleSet.execute(entity, service);
		return true;
	}

}
