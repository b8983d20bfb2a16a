package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import java.util.List;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

/**
 * Switches from the override states to "hunt" when the monster is aggressive, sees no enemy, and
 * was attacked or still has a living chased enemy. It leaves "hunt" when peaceful or after
 * maxHuntTurns turns.
 */
class HuntBehaviorPackage implements BehaviorPackage {
    public HuntBehaviorPackage(List<String> statesToOverride, String returnState) {
        this.statesToOverride = statesToOverride;
        this.returnState = returnState;
    }

    // The states in which this package overrides existing behaviors
    private List<String> statesToOverride;
    // Which state to change to once this package has swapped the current state.
    public String returnState;

    /**
     * The factory overwrites this from the "turns" param. Its value is copied into "maxHuntTime"
     * when apply runs, so it must be set before apply.
     */
    int maxHuntTurns = 18;

    @Override
    public void apply(RuleSet ruleSet) {
        ruleSet.whenInState("hunt")
                .and(Conditions.Peaceful)
                .thenSetState(returnState);

        // huntTime starts at 0 here, and the limit rule below compares it with maxHuntTime.
        ruleSet.whenInState(statesToOverride)
                .and(Conditions.DontSeeEnemy)
                .and(Conditions.IsAggressive)
                // Hunt when the entity attacks us
                .and(
                        Conditions.or(
                                Conditions.EnemyAttackedUs,
                                // The entity already saw an enemy but lost it.
                                Conditions.MostRecentChasedEnemyIsAlive))
                .thenPerformAction(Actions.ForgetMostRecentChasedEnemy)
                .thenPerformAction(Actions.SelectHuntTarget)
                .thenPerformAction(Actions.setValue("huntTime", 0))
                .thenPerformAction(Actions.setValue("maxHuntTime", maxHuntTurns))
                .thenSetState("hunt");

        ruleSet.whenInState("hunt")
                .and(Conditions.equalOrGreater("huntTime", "maxHuntTime"))
                .thenSetState(returnState);

        // huntTime is increased only after Hunt succeeds, per continueIfActionsSucceed.
        ruleSet.whenInState("hunt")
                .thenPerformAction(Actions.Hunt)
                .continueIfActionsSucceed()
                .thenPerformAction(Actions.increaseCount("huntTime"))
                .thenEndTurn(TurnCosts.MoveCost);
        // This fallback has no condition beyond the state and returns to returnState.
        ruleSet.whenInState("hunt")
                .thenSetState(returnState);
    }

    /**
     * This is typically used to give attributes default values.
     */
    @Override
    public void initialize(Rule startRule) {
    }
}
