/*
 * Runs a spawner entity: one "spawn" state whose rule calls a SpawnAction built from the given
 * instructions, then ends the turn at the default cost. The SpawnAction keeps its counters and
 * list of spawned creatures across updates. Its action cost is fixed at 100.
 */
package modules.core.behaviors.spawner;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Behaviour;
import modules.core.behaviors.TurnCosts;

public class CreatureSpawnerBehavior extends Behaviour {
    private static final long serialVersionUID = -5011555510198695447L;
    private final RuleSet ruleSet;

    public CreatureSpawnerBehavior(GameContextService services, CreatureSpawnerInstructions instructions) {
        // Set up the rule set
        SpawnAction spawnAction = new SpawnAction(instructions);
        RuleSet ruleSet = new RuleSet();
        // Add the spawn state
        ruleSet.whenInState("spawn").thenPerformAction(spawnAction).thenEndTurn(TurnCosts.DefaultCost);
        // Set the initial state and set the rule set
        ruleSet.setState("spawn");
        this.ruleSet = ruleSet;
    }

    public String getCurrentState() {
        return this.ruleSet.getCurrentState();
    }

    @Override
    public double getActionCost(Entity entity) {
        // Returns 100 for any entity, in place of the inherited cost.
        return 100.0;
    }

    public boolean update(GameContextService services, Entity entity) {
        ruleSet.execute(entity, services);
        return true;
    }
}
