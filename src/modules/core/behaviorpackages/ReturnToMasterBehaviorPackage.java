/*
 * Pulls a follower back to its master. In the overridden states it counts turns in which the
 * distance condition at maxDistance holds, and switches to "return_to_master" once the count
 * reaches timeoutTurns. In that state it runs ReturnToMasterAction each turn while the condition
 * at resetDistance holds. Once that condition fails, it clears the "masterDistanceTurns" and
 * "wasFarFromMaster" values and sets returnState. initialize clears both values so the count
 * starts empty.
 */
package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import java.util.List;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;
import modules.core.behaviors.actions.ReturnToMasterAction;
import modules.core.entityconditions.MasterDistanceCondition;

class ReturnToMasterBehaviorPackage implements BehaviorPackage {
    /**
     * The condition at maxDistance adds to the count, and a failed condition at resetDistance
     * clears it. Turns where the first fails but the second holds leave the count unchanged.
     */
    private final int maxDistance;
    private final int resetDistance;
    private final int timeoutTurns;
    private final List<String> statesToOverride;
    private final String returnState;

    /**
     * All five settings are final and fixed here; the factory supplies a default for each.
     */
    public ReturnToMasterBehaviorPackage(int maxDistance, int resetDistance, int timeoutTurns, 
                                       List<String> statesToOverride, String returnState) {
        this.maxDistance = maxDistance;
        this.resetDistance = resetDistance;
        this.timeoutTurns = timeoutTurns;
        this.statesToOverride = statesToOverride;
        this.returnState = returnState;
    }

    /**
     * With timeoutTurns 3, the third counted turn brings "masterDistanceTurns" to 3, and the
     * equalOrGreater check then moves the creature into "return_to_master".
     */
    @Override
    public void apply(RuleSet ruleSet) {
        // Increment distance turns if we're too far from master
        ruleSet.whenInState(statesToOverride)
                .and(new MasterDistanceCondition(maxDistance))
                .thenPerformAction(Actions.increaseCount("masterDistanceTurns"))
                .thenPerformAction(Actions.setValue("wasFarFromMaster", 1));

        // Switch to return_to_master state if timeout is reached
        ruleSet.whenInState(statesToOverride)
                .and(Conditions.equalOrGreater("masterDistanceTurns", timeoutTurns))
                .thenSetState("return_to_master");

        // Reset counters if we're close enough to master
        ruleSet.whenInState(statesToOverride)
                .andNot(new MasterDistanceCondition(resetDistance))
                .thenPerformAction(Actions.clearValue("masterDistanceTurns"))
                .thenPerformAction(Actions.clearValue("wasFarFromMaster"));

        // In return_to_master state, move towards master until within reset range
        ruleSet.whenInState("return_to_master")
                .and(new MasterDistanceCondition(resetDistance))
                .thenPerformAction(new ReturnToMasterAction())
                .thenEndTurn(TurnCosts.MoveCost);

        // When reset range is reached, clear counters and return to normal behavior
        ruleSet.whenInState("return_to_master")
                .andNot(new MasterDistanceCondition(resetDistance))
                .thenPerformAction(Actions.clearValue("masterDistanceTurns"))
                .thenPerformAction(Actions.clearValue("wasFarFromMaster"))
                .thenSetState(returnState);
    }

    /**
     * Both values are cleared at start so an earlier count cannot carry over into the first turns.
     */
    @Override
    public void initialize(Rule startRule) {
        // Initialize the turn counters and state
        startRule.thenPerformAction(Actions.clearValue("masterDistanceTurns"))
                .thenPerformAction(Actions.clearValue("wasFarFromMaster"));
    }
}
