/*
 * Wraps a trap in a two-state rule set. While the trap is active, an EssenceTrapReactAction built
 * from the charge range and detection range runs each update. Once IsTriggered holds, the state
 * becomes deactivated, which has no rules of its own.
 */
package modules.core.behaviors.essencetrap;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

/**
 * Implements traps that trigger from movement and deactivate once their charges run out.
 */
public class EssenceTrapBehavior extends Behaviour {
	private static final long serialVersionUID = 20260601L;
	private final RuleSet ruleSet;

	/**
	 * Creates a Crystal Snare behavior.
	 */
	public EssenceTrapBehavior(GameContextService gameContext, int minCharges, int maxCharges, int range) {
		var ruleSet = new RuleSet();

		ruleSet
			.whenInState("active")
			.and(Conditions.IsTriggered)
			.thenSetState("deactivated");

		// The turn cost is TurnCosts.MapBehaviorSpeed rather than a move or attack cost.
		ruleSet
			.whenInState("active")
			.thenPerformAction(new EssenceTrapReactAction(minCharges, maxCharges, range))
			.thenEndTurn(TurnCosts.MapBehaviorSpeed);
		
		ruleSet.setState("active");
		this.ruleSet = ruleSet;
	}
	
	@Override
	public String getCurrentState() {
		return ruleSet.getCurrentState();
	}
	
	@Override
	public boolean update(GameContextService gameContext, Entity entity) {
		// Calls executeNoTicks, unlike the creature behaviours, which call execute.
		ruleSet.executeNoTicks(entity, gameContext);
		return true;
	}
}
