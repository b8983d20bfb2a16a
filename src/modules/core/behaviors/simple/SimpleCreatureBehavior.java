/*
 * Builds the rule set that drives an ordinary creature and runs it once per update. The
 * constructor hands the combat tuning values to a CombatBehaviorPackage, which installs its rules
 * into the new RuleSet and is given "wander" as a state name. It then adds one wander rule and
 * sets the state to "start". The rule set is public so that other behaviours, such as the sleeping
 * one, can build on it.
 */
package modules.core.behaviors.simple;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviorpackages.CombatBehaviorPackage;
import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.TurnCosts;

public class SimpleCreatureBehavior extends Behaviour {
    private static final long serialVersionUID = 4722058701329229663L;
    public final RuleSet ruleSet;

    public SimpleCreatureBehavior(GameContextService services, double preferredDistance, double preferredDistanceStepBackChance, double stepBackChance, double doorCheese, boolean slowWander, byte slowWanderTileId, int aggressiveTimeout) {
        // Set up the rule set
        RuleSet ruleSet = new RuleSet();
        // Add the combat state
        CombatBehaviorPackage combat = new CombatBehaviorPackage();
        combat.preferredDistance = preferredDistance;
        combat.preferredDistanceStepBackChance = preferredDistanceStepBackChance;
        combat.stepBackChance = stepBackChance;
        combat.doorCheese = doorCheese;
        combat.aggressiveTimeout = aggressiveTimeout;
        combat.apply(ruleSet, "wander");

        // Use a slower wander if configured
        if (slowWander) {
            // A tile id of -1 means no tile, and -1 is the factory's default. For example,
            // slowWander with tile 5 uses SlowWanderTile(5), and slowWander with -1 uses plain
            // SlowWander.
            if (slowWanderTileId > -1)
                ruleSet.whenInState("wander").thenPerformAction(Actions.SlowWanderTile(slowWanderTileId)).thenEndTurn(TurnCosts.MoveCost);
            else
                ruleSet.whenInState("wander").thenPerformAction(Actions.SlowWander).thenEndTurn(TurnCosts.MoveCost);
        } else {
            ruleSet.whenInState("wander").thenPerformAction(Actions.Wander).thenEndTurn(TurnCosts.MoveCost);
        }

        // Set the initial state and set the rule set
        ruleSet.setState("start");
        // The field is public and final, so SleepCreatureBehavior can take this rule set and add
        // its own states to it.
        this.ruleSet = ruleSet;
    }

    public String getCurrentState() {
        return this.ruleSet.getCurrentState();
    }

    /**
     * Each call runs the rule set once for this entity and always returns true.
     */
    public boolean update(GameContextService services, Entity entity) {
        ruleSet.execute(entity, services);
        return true;
    }
}
