/*
 * Runs a one-state countdown. On each update, the entity either deletes itself once "count" has
 * reached 30, or adds to the count and ends its turn.
 */
package modules.core.behaviors.diggerhole;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

/**
 * A countdown timer that results in the deletion of an entity.
 */
public class DiggerHoleBehavior extends Behaviour {
	private static final long serialVersionUID = -6286071447117915183L;
	private final RuleSet ruleSet;

	/**
	 * Initialize the digger hole behaviour.
	 */
	public DiggerHoleBehavior(GameContextService gameContext) {
		RuleSet ruleSet = new RuleSet();

		// Registered before the increment rule, which has no condition, so the deletion check is
		// placed ahead of the counting.
		ruleSet
			.whenInState("countdown")
			.and(Conditions.equalOrGreater("count", 30))
			.thenPerformAction(Actions.DeleteSelf)
			.thenEndTurn(TurnCosts.DefaultCost);
		ruleSet
			.whenInState("countdown")
			.thenPerformAction(Actions.increaseCount("count"))
			.thenEndTurn(TurnCosts.DefaultCost);
		
		// There is only one state, and no rule leaves it, so the countdown ends only when the
		// entity deletes itself.
		ruleSet.setState("countdown");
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
