package modules.core.behaviors.custom;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Behaviour;

/**
 * A custom behaviour driven by a supplied rule set.
 */
public class CustomBehavior extends Behaviour {
	private static final long serialVersionUID = 7350135827073023897L;
	/**
	 * Stored without copying, so the caller's rule set and its current state are the ones this
	 * behaviour advances.
	 */
	public final RuleSet ruleSet;
	
	/**
	 * The constructor for a Custom Behavior.
	 */
	public CustomBehavior(RuleSet ruleSet) {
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
