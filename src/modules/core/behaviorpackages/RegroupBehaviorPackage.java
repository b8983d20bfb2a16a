package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import dalrovel.Utils;

import java.util.List;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

/**
 * Sends a monster that sees no allies and is not player-focused into "regroup", where it moves
 * toward a nearby ally. It goes back to returnState when close to an ally, after maxRegroupTurns,
 * when it sees the player while player-focused, or when no ally is left. regroupTimeout delays the
 * next regroup.
 */
class RegroupBehaviorPackage implements BehaviorPackage {
    public RegroupBehaviorPackage(List<String> statesToOverride, String returnState) {
        this.statesToOverride = statesToOverride;
        this.returnState = returnState;
    }

    /**
     * A value of -1 turns off the turn limit or the countdown. The factory defaults these to 25
     * and 15.
     */
    public int maxRegroupTurns = -1;
    public int regroupTimeout = -1;
    public double regroupChance;
    // The states in which this package overrides existing behaviors
    private List<String> statesToOverride;
    // Which state to change to once this package has swapped the current state.
    public String returnState;

    @Override
    public void apply(RuleSet ruleSet) {

        // When the countdown is off, nothing in this package lowers the attribute below the value
        // initialize gives it.
        if (regroupTimeout > -1) {
            // Count the regroup timeout down before the other rules run.
            ruleSet.whenInState(statesToOverride)
                    .and(Conditions.equalOrGreater("regroupTimeout", 1))
                    .thenPerformAction(Actions.decreaseCount("regroupTimeout"));
        }

        // Check for allies
        ruleSet.whenInState(statesToOverride)
                .andNot(Conditions.AlliesInViewRange)
                .andNot(Conditions.IsPlayerFocused)
                .and(Conditions.equalOrLess("regroupTimeout", 0))
                .thenPerformAction(Actions.CheckNearbyAllies);

        // Only regroup if there are allies nearby.
        ruleSet.whenInState(statesToOverride)
                .andNot(Conditions.AlliesInViewRange)
                .andNot(Conditions.IsPlayerFocused)
                .and(Conditions.equalOrLess("regroupTimeout", 0))
                .and(Conditions.hasData("nearby_ally"))
                .andRollSuccess(regroupChance)
                .thenPerformAction(Actions.setValue("regroupTurns", 0))
                .thenSetState("regroup");

        // regroupTurns starts at 0 on entry. With 25, the limit is reached after 25 increments.
        if (maxRegroupTurns > -1) {
            ruleSet.whenInState("regroup")
                    .thenPerformAction(Actions.increaseCount("regroupTurns"));
            // Give up regrouping after too many turns and return to normal.
            ruleSet.whenInState("regroup")
                    .and(Conditions.equalOrGreater("regroupTurns", maxRegroupTurns))
                    .thenPerformAction(Actions.setValue("regroupTimeout", regroupTimeout))
                    .thenSetState(returnState);
        }

        // If there is a player nearby or if we are close to an ally, return to normal.
        ruleSet.whenInState("regroup")
                .and(Conditions.AlliesInRange(3))
                .thenPerformAction(Actions.setValue("regroupTimeout", regroupTimeout))
                .thenSetState(returnState);

        ruleSet.whenInState("regroup")
                .and(Conditions.SeePlayer)
                .and(Conditions.IsPlayerFocused)
                .thenSetState(returnState);


        // A 25% roll to attack while regrouping, when a target is in attack range.
        ruleSet.whenInState("regroup")
                .and(Conditions.InAttackRange)
                .andRollSuccess(.25)
                .thenPerformAction(Actions.Attack)
                .thenEndTurn(TurnCosts.AttackCost);

        // Refreshes "nearby_ally" on every regroup pass, before the two rules that read it.
        ruleSet.whenInState("regroup")
                .thenPerformAction(Actions.CheckNearbyAllies);
        // If there are no allies close enough to regroup with, return to normal.
        ruleSet.whenInState("regroup")
                .andNot(Conditions.hasData("nearby_ally"))
                .thenPerformAction(Actions.setValue("regroupTimeout", regroupTimeout))
                .thenSetState(returnState);

        ruleSet.whenInState("regroup")
                .and(Conditions.hasData("nearby_ally"))
                .thenPerformAction(Actions.MoveTowardsEntity("nearby_ally"))
                .thenEndTurn(TurnCosts.MoveCost);


        // This fallback wander is registered last.
        ruleSet.whenInState("regroup")
                .thenPerformAction(Actions.Wander)
                .thenEndTurn(TurnCosts.MoveCost);
    }

    /**
     * This is typically used to give attributes default values.
     */
    @Override
    public void initialize(Rule startRule) {
        // The first timeout comes from Utils.randInt(4, 8), or is 0 when the regroupTimeout field
        // is -1 and nothing counts it down.
        int regroupTimeout = this.regroupTimeout > -1 ? Utils.randInt(4, 8) : 0;
        startRule.thenPerformAction(Actions.setValue("regroupTimeout", regroupTimeout));
    }
}
