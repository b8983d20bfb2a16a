/*
 * Builds on the simple creature's rules and adds a "sleep" state in front of them. A
 * SimpleCreatureBehavior is built with slow wander off, no tile and a zero aggressive timeout, and
 * only its rule set is kept. Three sleep rules are added to it. The start state is then
 * overwritten with "sleep", so the creature begins asleep.
 */
package modules.core.behaviors.sleep;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;
import modules.core.behaviors.simple.SimpleCreatureBehavior;

public class SleepCreatureBehavior extends Behaviour {
    private static final long serialVersionUID = 1260160911110809376L;
    private final RuleSet ruleSet;

    public SleepCreatureBehavior(GameContextService services, double preferredDistance, double preferredDistanceStepBackChance, double stepBackChance, double doorCheese) {
        // Set up the rule set
        SimpleCreatureBehavior simple = new SimpleCreatureBehavior(services, preferredDistance, preferredDistanceStepBackChance, stepBackChance, doorCheese, false, (byte) -1, 0);
        // Only the simple behaviour's rule set is kept, and the SimpleCreatureBehavior object
        // itself is dropped. The sleep rules below are added to that shared rule set.
        this.ruleSet = simple.ruleSet;

        // Add the states
        ruleSet.whenInState("sleep").and(SleepConditions.SeeEnemyFromSleep).thenPerformAction(SleepActions.WakeUp).thenSetState("chase").thenEndTurn(TurnCosts.MoveCost);
        // Being attacked also wakes the creature, even when no enemy is within WakeupDistance or
        // in sight. Like the sight rule, it runs WakeUp and switches to "chase".
        ruleSet.whenInState("sleep").and(Conditions.EnemyAttackedUs).thenPerformAction(SleepActions.WakeUp).thenSetState("chase").thenEndTurn(TurnCosts.MoveCost);
        // This rule has no condition, so a sleeping creature whose wake rules did not fire simply
        // ends its turn at move cost.
        ruleSet.whenInState("sleep").thenEndTurn(TurnCosts.MoveCost);
        // Start asleep
        ruleSet.setState("sleep");
    }

    public String getCurrentState() {
        return this.ruleSet.getCurrentState();
    }

    public boolean update(GameContextService services, Entity entity) {
        ruleSet.execute(entity, services);
        return true;
    }
}
