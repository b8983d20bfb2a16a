/*
 * Runs the same stage0-to-hatched rule sequence and growth thresholds as BloodNestBehavior and
 * shares BloodNestConditions.hasGrowth, but grows with GrowTest and hatches with HatchTestRavager.
 * GrowTest adds 100 growthTurns, worth 10 growth, per run. A nest with no blood therefore needs 8
 * grow runs in total for stage2 (80 growth), 10 for stage3 (100) and 15 for hatching (150).
 */
package modules.core.behaviors.bloodnesttest;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.TurnCosts;
import modules.core.behaviors.bloodnest.BloodNestActions;
import modules.core.behaviors.bloodnest.BloodNestConditions;

public class BloodNestTestBehavior extends Behaviour {
    private static final long serialVersionUID = -1058758559483951060L;
	private final RuleSet ruleSet;

    public BloodNestTestBehavior(GameContextService service) {
        RuleSet ruleSet = new RuleSet();

        // Initial growth
        ruleSet.whenInState("stage0")
               .thenPerformAction(Actions.setSprite("stage1"))
               .thenSetState("stage1")
               .thenEndTurn(TurnCosts.DefaultCost);
        // further growth
        ruleSet.whenInState("stage1")
               .and(BloodNestConditions.hasGrowth(75))
               .thenPerformAction(Actions.setSprite("stage2"))
               .thenSetState("stage2")
               .thenEndTurn(TurnCosts.DefaultCost);
        ruleSet.whenInState("stage2")
               .and(BloodNestConditions.hasGrowth(100))
               .thenPerformAction(Actions.setSprite("stage3"))
               .thenSetState("stage3")
               .thenEndTurn(TurnCosts.DefaultCost);
        // growth complete, hatch
        ruleSet.whenInState("stage3")
               .and(BloodNestConditions.hasGrowth(150))
               .thenPerformAction(Actions.setSprite("hatched"))
               .thenPerformAction(BloodNestActions.HatchTestRavager)
               .thenSetState("hatched")
               .thenEndTurn(TurnCosts.DefaultCost);
        // grow
        ruleSet.whenInState("stage1", "stage2", "stage3")
               .thenPerformAction(BloodNestActions.GrowTest)
               .thenEndTurn(TurnCosts.DefaultCost);

        // As in BloodNestBehavior, stage0 applies the stage1 sprite with no condition on the first
        // update.
        ruleSet.setState("stage0");

        this.ruleSet = ruleSet;
    }

    @Override
    public String getCurrentState() {
        return ruleSet.getCurrentState();
    }

    @Override
    public boolean update(GameContextService service, Entity entity) {
        // Returns true on every update, whichever rule fired, if any.
        ruleSet.execute(entity, service);

        return true;
    }

}
