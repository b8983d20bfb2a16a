/*
 * Lets a monster turn hostile when the player stands beside it. In any override state, it must not
 * be Peaceful, not be in attack range and have the player beside it. If all hold, a 0.9 roll
 * applies BecomeHatefulTowardsPlayerAlignmentAction. The rule neither changes state nor ends the
 * turn.
 */
package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import java.util.List;

import modules.core.behaviors.Conditions;
import modules.core.behaviors.actions.BecomeHatefulTowardsPlayerAlignmentAction;

class EnrageBehaviorPackage implements BehaviorPackage {
    // A list of states to override when the player is beside us
    private List<String> statesToOverride;

    // The state to return to
    public String returnState;

    public EnrageBehaviorPackage(List<String> statesToOverride, String returnState) {
        this.statesToOverride = statesToOverride;
        this.returnState = returnState;
    }

    @Override
    public void initialize(Rule startRule) {

    }

    @Override
    public void apply(RuleSet ruleSet) {
        ruleSet.whenInState(statesToOverride)
         .andNot(Conditions.Peaceful)
         .andNot(Conditions.InAttackRange)
         .and(Conditions.PlayerBesideUs)
         .andRollSuccess(0.9)
         .thenPerformAction(new BecomeHatefulTowardsPlayerAlignmentAction());
    }
}
