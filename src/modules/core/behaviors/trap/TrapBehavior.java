/*
 * Trap map behaviour built on a RuleSet that starts in state "set". From "set", one rule moves the
 * trap to "triggered" once it has been triggered, and another fires the trap action and ends the
 * turn at map-behaviour speed when an enemy is seen. No rule is registered for "triggered". Each
 * update runs the rule set once without ticks and returns true.
 */
package modules.core.behaviors.trap;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

public class TrapBehavior extends Behaviour {

    private static final long serialVersionUID = -1280654078475393906L;
    private final RuleSet ruleSet;

    public TrapBehavior(GameContextService service) {
        RuleSet ruleSet = new RuleSet();
        ruleSet.whenInState("set")
                .and(Conditions.IsTriggered)
                .thenSetState("triggered");

        ruleSet.whenInState("set")
                .and(Conditions.SeeEnemy)
                .thenPerformAction(Actions.TriggerTrap)
                .thenEndTurn(TurnCosts.MapBehaviorSpeed);

        // Both rules are gated on "set", so this starting state is what lets either of them apply.
        ruleSet.setState("set");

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
