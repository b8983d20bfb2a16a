/*
 * Map behaviour that deletes its entity after a randomly chosen number of turns. The "start" rule
 * resets "count", picks "turns_alive" between min and max and moves to "set". In "set", one rule
 * deletes the entity once count has reached turns_alive. Another rule increments count. Both rules
 * end the turn at the default cost.
 */
package modules.core.behaviors.turndelete;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

public class TurnDeleteBehavior extends Behaviour {

    private static final long serialVersionUID = 7939655105445785276L;
    private final RuleSet ruleSet;

    public TurnDeleteBehavior(GameContextService service, int min, int max) {
        RuleSet ruleSet = new RuleSet();

        ruleSet.whenInState("start")
                .thenPerformAction(Actions.clearValue("count"))
                .thenPerformAction(Actions.setRandomValue("turns_alive", min, max))
                .thenSetState("set");

        // With min = max = 5, turns_alive is 5, so this condition first holds once count has been
        // increased to 5; count and turns_alive live in the behaviour's stored values under those
        // keys.
        ruleSet.whenInState("set")
                .and(Conditions.equalOrGreater("count", "turns_alive"))
                .thenPerformAction(Actions.DeleteSelf)
                .thenEndTurn(TurnCosts.DefaultCost);

        ruleSet.whenInState("set")
                .thenPerformAction(Actions.increaseCount("count"))
                .thenEndTurn(TurnCosts.DefaultCost);

        // Starting in "start" makes the reset-and-roll rule the first one eligible, so count is
        // cleared before any comparison.
        ruleSet.setState("start");

        this.ruleSet = ruleSet;
    }

    @Override
    public String getCurrentState() {
        return ruleSet.getCurrentState();
    }

    @Override
    public boolean update(GameContextService service, Entity entity) {
        this.ruleSet.executeNoTicks(entity, service);
        return true;
    }
}
