/*
 * Keeps a storm entity alive for a fixed number of turns. The start turn clears the counter,
 * stores turnsAlive as turns_alive and moves to set. After that, each turn either deletes the
 * entity once count has reached turns_alive, or runs UpdateThunderStorm and then increments count.
 */
package modules.core.behaviors.thunderstorm;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;
import modules.core.behaviors.actions.UpdateStormAction;

public class ThunderStormBehavior extends Behaviour {

    private static final long serialVersionUID = 20250629L;
    /**
     * Built once in the constructor; it holds the current state that getCurrentState reports.
     */
    private final RuleSet ruleSet;

    public ThunderStormBehavior(GameContextService service, int turnsAlive) {

        RuleSet ruleSet = new RuleSet();

        ruleSet.whenInState("start")
                .thenPerformAction(Actions.clearValue("count"))
                .thenPerformAction(Actions.setValue("turns_alive", turnsAlive))
                .thenSetState("set")
                .thenEndTurn(TurnCosts.DefaultCost);

        // The deletion rule is registered before the update rule, so the turn on which the limit
        // is reached removes the entity instead of updating the storm again.
        ruleSet.whenInState("set")
                .and(Conditions.equalOrGreater("count", "turns_alive"))
                .thenPerformAction(Actions.DeleteSelf)
                .thenEndTurn(TurnCosts.DefaultCost);

        // The storm is updated before the counter grows, so each set turn below the limit performs
        // exactly one update.
        ruleSet.whenInState("set")
                .thenPerformAction(UpdateStormAction.UpdateThunderStorm)
                .thenPerformAction(Actions.increaseCount("count"))
                .thenEndTurn(TurnCosts.DefaultCost);

        ruleSet.setState("start");
        this.ruleSet = ruleSet;
    }

    @Override
    public String getCurrentState() {
        return ruleSet.getCurrentState();
    }

    @Override
    public boolean update(GameContextService service, Entity entity) {
        // Uses executeNoTicks and always returns true, even on the turn the entity deletes itself.
        this.ruleSet.executeNoTicks(entity, service);
        return true;
    }
}
