/*
 * Combines the shared combat rules with a simple idle loop in which the shopkeeper marks its room
 * once and then wanders slowly there. The combat package is attached to the "work" state before
 * the idle rules are added.
 */
package modules.core.behaviors.shopkeeper;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviorpackages.CombatBehaviorPackage;
import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.TurnCosts;

public class ShopKeeperBehavior extends Behaviour {
	private static final long serialVersionUID = 2418530524209162440L;

	private final RuleSet ruleSet;
	
	
	public ShopKeeperBehavior(GameContextService service) {
		RuleSet construction = new RuleSet();
		
		CombatBehaviorPackage standardCombat = new CombatBehaviorPackage();
		
		// "work" is the state name the combat package is bound to; it must match the idle state
		// used below.
		standardCombat.apply(construction, "work");
		
		construction.whenInState("lost").thenPerformAction(Actions.MarkRoomAsWanderArea).thenSetState("work");
		construction.whenInState("work").thenPerformAction(Actions.SlowWander).thenEndTurn(TurnCosts.MoveCost);
		
		// Starting in "lost" guarantees the wander area is marked before the first slow wander in
		// "work".
		construction.setState("lost");
		
		this.ruleSet = construction;
	}
	
    @Override
    public String getCurrentState() {
        return ruleSet.getCurrentState();
    }

    @Override
    public boolean update(GameContextService s, Entity e) {
        ruleSet.execute(e, s);
        return true;
    }
}
