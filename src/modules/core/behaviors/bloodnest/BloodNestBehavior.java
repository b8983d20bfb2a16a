/*
 * Moves a blood nest through the stage1, stage2 and stage3 sprites and then hatches it, using a
 * RuleSet built once per instance. Each later stage waits for BloodNestConditions.hasGrowth to
 * reach 75, then 100, then 150, while a shared rule runs Grow in stages 1 to 3 to build up that
 * growth. The stage3 rule switches to the hatched sprite, runs Hatch and sets the state to
 * "hatched".
 */
package modules.core.behaviors.bloodnest;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.TurnCosts;

public class BloodNestBehavior extends Behaviour {
    private static final long serialVersionUID = -1058758559483951060L;
	private final RuleSet ruleSet;

    public BloodNestBehavior(GameContextService service) {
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
               .thenPerformAction(BloodNestActions.Hatch)
               .thenSetState("hatched")
               .thenEndTurn(TurnCosts.DefaultCost);
        // grow
        ruleSet.whenInState("stage1", "stage2", "stage3")
               .thenPerformAction(BloodNestActions.Grow)
               .thenEndTurn(TurnCosts.DefaultCost);

        // Starting in stage0 lets the first rule fire with no condition and switch to the stage1
        // sprite.
        ruleSet.setState("stage0");

        this.ruleSet = ruleSet;
    }

    @Override
    public String getCurrentState() {
        return ruleSet.getCurrentState();
    }

    @Override
    public boolean update(GameContextService service, Entity entity) {
        // Each update hands the entity and service to the rule set and returns true whatever the
        // rules did.
        ruleSet.execute(entity, service);

        return true;
    }

}
