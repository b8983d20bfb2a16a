/*
 * Gives a fire entity a limited lifetime, counted in passes through state "set", and uses the type
 * string to choose what happens when that lifetime ends. The "count" value goes up by one per pass
 * until it reaches the stored "turns_alive". Spirit fires and default fires then either delete
 * themselves if low, or weaken and go back to "start", which resets the count for another
 * lifetime. "hex" and "simple" fires simply delete themselves.
 */
package modules.core.behaviors.fire;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

public class FireBehavior extends Behaviour {
    public static final String FIRE_COOLDOWN_KEY = "count";

    private static final long serialVersionUID = -1280654078475393906L;

    private final RuleSet ruleSet;

    public FireBehavior(final GameContextService services, final String type, final int turnsAlive) {
        final RuleSet ruleSet = new RuleSet();

        // Runs on creation and after each reduction. It clears the counter and stores the
        // lifetime, so the comparison below starts afresh.
        ruleSet.whenInState("start")
                .thenPerformAction(Actions.clearValue(FIRE_COOLDOWN_KEY))
                .thenPerformAction(Actions.setValue("turns_alive", turnsAlive))
                .thenSetState("set");

        // Each type is compared by calling equals on the literal, so a null type reaches the
        // default branch without an exception.
        if ("spirit_fire".equals(type)) {
            ruleSet.whenInState("set")
                    .and(Conditions.equalOrGreater(FIRE_COOLDOWN_KEY, "turns_alive"))
                    .and(Conditions.SpiritFireIsLow)
                    .thenPerformAction(Actions.DeleteSelf)
                    .thenEndTurn(TurnCosts.DefaultCost);
            // Not low yet, so the fire is weakened and sent back to "start", which gives it
            // another full lifetime of turnsAlive passes.
            ruleSet.whenInState("set")
                    .and(Conditions.equalOrGreater(FIRE_COOLDOWN_KEY, "turns_alive"))
                    .thenPerformAction(Actions.ReduceSpiritFire)
                    .thenSetState("start");
        } else if ("hex".equals(type)) {
            ruleSet.whenInState("set")
                    .and(Conditions.equalOrGreater(FIRE_COOLDOWN_KEY, "turns_alive"))
                    .thenPerformAction(Actions.DeleteSelf)
                    .thenEndTurn(TurnCosts.DefaultCost);
        } else if ("simple".equals(type)) {
            ruleSet.whenInState("set")
                    .and(Conditions.equalOrGreater(FIRE_COOLDOWN_KEY, "turns_alive"))
                    .thenPerformAction(Actions.DeleteSelf)
                    .thenEndTurn(TurnCosts.DefaultCost);
        } else {
            // Default branch, also reached by the factory's default type "fire". It mirrors the
            // spirit branch but uses FireIsLow and ReduceFire.
            ruleSet.whenInState("set")
                    .and(Conditions.equalOrGreater(FIRE_COOLDOWN_KEY, "turns_alive"))
                    .and(Conditions.FireIsLow)
                    .thenPerformAction(Actions.DeleteSelf)
                    .thenEndTurn(TurnCosts.DefaultCost);
            ruleSet.whenInState("set")
                    .and(Conditions.equalOrGreater(FIRE_COOLDOWN_KEY, "turns_alive"))
                    .thenPerformAction(Actions.ReduceFire)
                    .thenSetState("start");
        }

        // Shared by every type. It adds one to the counter and ends the turn at default cost.
        ruleSet.whenInState("set")
                .thenPerformAction(Actions.increaseCount(FIRE_COOLDOWN_KEY))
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
