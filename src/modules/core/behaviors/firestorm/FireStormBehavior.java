/*
 * Keeps a fire storm alive for a set number of passes, updating the storm on each pass and
 * deleting the entity at the end. "start" clears "count", stores the lifetime and ends the turn,
 * so the first update comes on a later pass.
 */
package modules.core.behaviors.firestorm;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

public class FireStormBehavior extends Behaviour {
    private static final long serialVersionUID = -1280654078475393906L;

    private final RuleSet ruleSet;

    public FireStormBehavior(final GameContextService services, final int turnsAlive) {
        final RuleSet ruleSet = new RuleSet();

        ruleSet.whenInState("start")
                .thenPerformAction(Actions.clearValue("count"))
                .thenPerformAction(Actions.setValue("turns_alive", turnsAlive))
                .thenSetState("set")
                .thenEndTurn(TurnCosts.DefaultCost);

        // Declared before the update rule. Once count has climbed to turns_alive, the storm is
        // removed instead of updated again; with the factory's value that is after 20 updates.
        ruleSet.whenInState("set")
                .and(Conditions.equalOrGreater("count", "turns_alive"))
                .thenPerformAction(Actions.DeleteSelf)
                .thenEndTurn(TurnCosts.DefaultCost);

        // The update comes before the increment, so count equals the number of updates done.
        ruleSet.whenInState("set")
                .thenPerformAction(FireStormActions.UpdateStorm)
                .thenPerformAction(Actions.increaseCount("count"))
                .thenEndTurn(TurnCosts.DefaultCost);

        ruleSet.setState("start");
        this.ruleSet = ruleSet;
    }

    @Override
    public String getCurrentState() {
        return this.ruleSet.getCurrentState();
    }

    @Override
    public boolean update(final GameContextService gameContext, final Entity entity) {
        this.ruleSet.executeNoTicks(entity, gameContext);
        return true;
    }
}
