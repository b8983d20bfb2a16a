/*
 * Makes an energy-using monster pull back during a fight to regain energy. From any override
 * state, seeing an enemy while energy is below minimumEnergy sets isEnergyRecharging to 1 and
 * enters energy_recharge. That state is left for returnState, with the flag cleared, once energy
 * is no longer below rechargeEnergy or no enemy is in sight. Until then the monster backs away
 * when there is room. It attacks on a 0.5 roll when in range and wanders as the last resort.
 */
package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import java.util.List;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;
import modules.core.entityconditions.LessThanEnergyPercent;

/**
 *
 * Recharging for energy-based monsters
 *
 *    Parameters:
 *        minimumEnergy = 0.3,
 *        rechargeEnergy = 1.0
 *        overrideStates - list of states to override
 *        returnState - state to return to after recharging
 *
 */
class EnergyRechargeBehaviorPackage implements BehaviorPackage {
    /**
     * Both thresholds are passed to LessThanEnergyPercent; with the factory defaults 0.3 and 1.0,
     * recharging starts below 0.3 and lasts until energy is no longer below 1.0.
     */
    public double minimumEnergy;
    public double rechargeEnergy;

    // A list of states to override when we see the enemy
    private List<String> statesToOverride;

    // The state to return to
    public String returnState;

    public EnergyRechargeBehaviorPackage(List<String> statesToOverride, String returnState) {
        this.statesToOverride = statesToOverride;
        this.returnState = returnState;
    }

    @Override
    public void initialize(Rule startRule) {

    }

    @Override
    public void apply(RuleSet ruleSet) {
        String RECHARGE_STATE = "energy_recharge";

        ruleSet.whenInState(statesToOverride).
                and(Conditions.SeeEnemy).
                and(new LessThanEnergyPercent(minimumEnergy)).
                thenPerformAction(Actions.setValue("isEnergyRecharging", 1)).
                thenSetState(RECHARGE_STATE);

        // Both exit rules reset isEnergyRecharging to 0, so the flag stays set only while the
        // monster is in the recharge state.
        ruleSet.whenInState(RECHARGE_STATE).
                andNot(new LessThanEnergyPercent(rechargeEnergy)).
                thenPerformAction(Actions.setValue("isEnergyRecharging", 0)).
                thenSetState(returnState);

        ruleSet.whenInState(RECHARGE_STATE).
                andNot(Conditions.SeeEnemy).
                thenPerformAction(Actions.setValue("isEnergyRecharging", 0)).
                thenSetState(returnState);

        // Backing away is registered ahead of the chance attack, so the attack is considered only
        // when there is no room to back up.
        ruleSet.whenInState(RECHARGE_STATE).
               and(Conditions.RoomToBackUp).
               thenPerformAction(Actions.BackUpAway).
               thenEndTurn(TurnCosts.MoveCost);

        ruleSet.whenInState(RECHARGE_STATE).
                and(Conditions.InAttackRange).
                andRollSuccess(0.5).
                thenPerformAction(Actions.Attack).
                thenEndTurn(TurnCosts.AttackCost);

        ruleSet.whenInState(RECHARGE_STATE).
                thenPerformAction(Actions.Wander).
                thenEndTurn(TurnCosts.MoveCost);
    }
}
