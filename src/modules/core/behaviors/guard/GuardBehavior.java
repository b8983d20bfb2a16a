/*
 * Drives a guard that fights through a shared combat package and otherwise patrols slowly along
 * path tiles, pausing a few turns between steps. The rule set is built lazily in rules(), after
 * the factory has set wanderPathTileId. Both getCurrentState and update go through that accessor.
 */
package modules.core.behaviors.guard;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviorpackages.CombatBehaviorPackage;
import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;
import modules.core.behaviors.civilian.CivilianActions;

public class GuardBehavior extends Behaviour {

    private static final long serialVersionUID = -6854711786795139348L;

    /**
     * Tile id that the slow path wander follows; it is read only when the rule set is built, so
     * changing it later has no effect.
     */
    public byte wanderPathTileId;

    private RuleSet ruleSet;

    /**
     * Leaves the rule set null; gContext is not used.
     */
    public GuardBehavior(GameContextService gContext) {
    }

    // Built on first use so that the configured wanderPathTileId is used.
    private RuleSet buildRuleSet() {
        RuleSet set = new RuleSet();

        // Combat rules for the patrol state are added before the patrol rules, with doorCheese set
        // to 0.2.
        CombatBehaviorPackage fighter = new CombatBehaviorPackage();
        fighter.doorCheese = 0.2;
        fighter.apply(set, "patrol");

        // Because the check is >= 0, a delay of 4 is counted down through 4, 3, 2, 1 and 0, giving
        // five idle turns before the next step.
        set.whenInState("patrol").and(Conditions.equalOrGreater("MoveDelay", 0)).thenPerformAction(Actions.decreaseCount("MoveDelay"))
                .thenEndTurn(TurnCosts.MoveCost);

        // After each wander step a new delay between 3 and 5 is drawn.
        set.whenInState("patrol").thenPerformAction(CivilianActions.SlowWanderPaths(wanderPathTileId))
                .thenPerformAction(Actions.setRandomValue("MoveDelay", 3, 5))
                .thenEndTurn(TurnCosts.MoveCost);

        set.setState("start");
        return set;
    }

    private RuleSet rules() {
        // The first caller builds the rule set, and every later call reuses it.
        if (ruleSet == null) {
            ruleSet = buildRuleSet();
        }
        return ruleSet;
    }

    @Override
    public String getCurrentState() {
        return rules().getCurrentState();
    }

    @Override
    public boolean update(GameContextService gContext, Entity myEntity) {
        rules().execute(myEntity, gContext);
        return true;
    }

}
