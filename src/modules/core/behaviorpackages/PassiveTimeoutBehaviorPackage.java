package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import java.util.List;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;

/**
 * Counts turns while passive in the override states. Once passiveTimeout is reached, it ends
 * passivity, sets passiveSprite and switches to returnState.
 */
class PassiveTimeoutBehaviorPackage implements BehaviorPackage {
    public PassiveTimeoutBehaviorPackage(List<String> statesToOverride, String returnState) {
        this.statesToOverride = statesToOverride;
        this.returnState = returnState;
    }

    /**
     * The threshold for the attribute of the same name. The factory overwrites it.
     */
    public int passiveTimeout = 15;
    // The states in which this package overrides existing behaviors
    private List<String> statesToOverride;
    // Which state to change to once this package has swapped the current state.
    public String returnState;


    public String passiveSprite;


    @Override
    public void apply(RuleSet ruleSet) {

        // Counts up each pass while isPassive is 1. The rule below resets the count to 0 without
        // checking isPassive.
        ruleSet.whenInState(statesToOverride)
                .and(Conditions.equal("isPassive", 1))
                .thenPerformAction(Actions.increaseCount("passiveTimeout"));
        ruleSet.whenInState(statesToOverride)
                .and(Conditions.equalOrGreater("passiveTimeout", passiveTimeout))
                .thenPerformAction(Actions.setValue("passiveTimeout", 0))
                .thenPerformAction(Actions.makeNotNeutral())
                .thenPerformAction(Actions.setValue("isPassive", 0))
                .thenPerformAction(Actions.setSprite(passiveSprite))
                .thenSetState(returnState);
    }

    /**
     * This is typically used to give attributes default values.
     */
    @Override
    public void initialize(Rule startRule) {

    }
}
