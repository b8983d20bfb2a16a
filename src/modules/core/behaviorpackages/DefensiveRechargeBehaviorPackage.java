/*
 * Makes a monster withdraw into a passive healing state when its life drops, then resume once
 * healed. From any listed override state, life below lifeStart shows rechargeSprite, makes the
 * monster neutral and enters defensive_recharge. In that state it heals 1 per turn at the default
 * cost. Once life exceeds lifeEnd, it restores defaultSprite, stops being neutral and moves to
 * returnState.
 */
package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import java.util.List;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

class DefensiveRechargeBehaviorPackage implements BehaviorPackage {
    /**
     * Life thresholds compared with lessThanLife and moreThanLife; the factory defaults them to 30
     * and 50, so the monster heals past its entry level before fighting again.
     */
    public int lifeStart;
    public int lifeEnd;

    // A list of states to override when life runs low
    private List<String> statesToOverride;

    // The state to return to
    public String returnState;

    public String rechargeSprite;
    public String defaultSprite;

    public DefensiveRechargeBehaviorPackage(List<String> statesToOverride, String returnState) {
        this.statesToOverride = statesToOverride;
        this.returnState = returnState;
    }

    @Override
    public void initialize(Rule startRule) {

    }

    @Override
    public void apply(RuleSet ruleSet) {
        // Name of the state this package owns, shared by its three rules.
        String RECHARGE_STATE = "defensive_recharge";

        ruleSet.whenInState(statesToOverride)
         .and(Conditions.lessThanLife(lifeStart))
         .thenPerformAction(Actions.setSprite(rechargeSprite))
         .thenPerformAction(Actions.makeNeutral())
         .thenSetState(RECHARGE_STATE);

        // The exit check is registered ahead of the heal rule, so a monster that has healed enough
        // leaves instead of healing further.
        ruleSet.whenInState(RECHARGE_STATE)
         .and(Conditions.moreThanLife(lifeEnd))
         .thenPerformAction(Actions.setSprite(defaultSprite))
         .thenPerformAction(Actions.makeNotNeutral())
         .thenSetState(returnState);

        ruleSet.whenInState(RECHARGE_STATE)
         .thenPerformAction(Actions.heal(1))
         .thenEndTurn(TurnCosts.DefaultCost);
    }
}
