/*
 * Adds rules that send a monster into a flee state and bring it back to returnState. Fleeing
 * starts from the override states on low health (when fleeHealthPercent is set), on being attacked
 * (when whenAttacked is true), or on seeing an enemy while IsFleeEnable holds. Inside flee the
 * monster returns once IsFleeEnable fails or no enemy is in sight. Otherwise it backs away when
 * there is room, attacks in range on a 0.5 roll, or wanders.
 */
package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import java.util.List;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

class FleeBehaviorPackage implements BehaviorPackage {
    // When to flee
    public double fleeHealthPercent;
    /**
     * When true, any attack by an enemy starts a flee from an override state, whatever the
     * monster's health.
     */
    public boolean whenAttacked;

    // A list of states to override when we see the enemy
    private List<String> statesToOverride;

    // The state to return to
    public String returnState;

    public FleeBehaviorPackage(List<String> statesToOverride, String returnState) {
        this.statesToOverride = statesToOverride;
        this.returnState = returnState;
    }

    @Override
    public void initialize(Rule startRule) {

    }

    @Override
    public void apply(RuleSet ruleSet) {
        if(fleeHealthPercent > -1.0){
            ruleSet.whenInState(statesToOverride)
                    .and(Conditions.SeeEnemy)
                    .andNot(Conditions.IsFleeEnable)
                    .and(Conditions.lessThanLifePercent(fleeHealthPercent))
                    .thenPerformAction(Actions.setValue("isFleeing", 1))
                    .thenSetState("flee");

            ruleSet.whenInState(statesToOverride)
             .and(Conditions.IsFleeEnable)
             .andNot(Conditions.lessThanLifePercent(fleeHealthPercent))
             .thenPerformAction(Actions.setValue("isFleeing", 0))
             .thenSetState("flee");
        }

        if(whenAttacked){
            ruleSet.whenInState(statesToOverride)
                    .and(Conditions.EnemyAttackedUs)
                    .thenPerformAction(Actions.setValue("isFleeing", 1))
                    .thenSetState("flee");
        }

        ruleSet.whenInState(statesToOverride)
                .and(Conditions.SeeEnemy)
                .and(Conditions.IsFleeEnable)
                .thenSetState("flee");

        ruleSet.whenInState("flee").
                andNot(Conditions.IsFleeEnable).
                thenSetState(returnState);

        ruleSet.whenInState("flee").
                andNot(Conditions.SeeEnemy).
                thenPerformAction(Actions.setValue("isFleeing", 0)).
                thenSetState(returnState);

        ruleSet.whenInState("flee").
                and(Conditions.RoomToBackUp).
                thenPerformAction(Actions.BackUpAway).
                thenEndTurn(TurnCosts.MoveCost);

        ruleSet.whenInState("flee").
                and(Conditions.InAttackRange).
                andRollSuccess(0.5).
                thenPerformAction(Actions.Attack).
                thenEndTurn(TurnCosts.AttackCost);

        ruleSet.whenInState("flee").
                thenPerformAction(Actions.Wander).
                thenEndTurn(TurnCosts.MoveCost);
    }
}
