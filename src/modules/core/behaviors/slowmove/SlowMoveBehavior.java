/*
 * Moves a creature with the SlowWander action on every update. The rule set has the single state
 * "move", which performs SlowWander and ends the turn at move cost. update runs that rule set once
 * per call and always returns true.
 */
package modules.core.behaviors.slowmove;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.TurnCosts;

public class SlowMoveBehavior extends Behaviour {
    private static final long serialVersionUID = -6854711786795139348L;
    private final RuleSet ruleSet;

    public SlowMoveBehavior(GameContextService services) {
        // Set up the rule set
        RuleSet ruleSet = new RuleSet();
        ruleSet.whenInState("move").thenPerformAction(Actions.SlowWander).thenEndTurn(TurnCosts.MoveCost);
        // Set the initial state and set the rule set
        ruleSet.setState("move");
        this.ruleSet = ruleSet;
    }

    public String getCurrentState() {
        return this.ruleSet.getCurrentState();
    }

    public boolean update(GameContextService services, Entity entity) {
        ruleSet.execute(entity, services);
        return true;
    }
}
