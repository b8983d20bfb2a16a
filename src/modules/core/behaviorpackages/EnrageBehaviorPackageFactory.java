/*
 * Maps the package name enrage to an EnrageBehaviorPackage. The comma-separated overrideStates
 * parameter gives its override states and returnState gives its return state. The enrage rule has
 * no tunable chance, so no other parameter is read.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;
import dalrovel.StringUtils;

import java.util.ArrayList;

public class EnrageBehaviorPackageFactory extends BehaviorPackageFactory {

    public EnrageBehaviorPackageFactory() {
        super("enrage");
    }

    @Override
    public BehaviorPackage create(GameContextService cs, RuleSet ruleSet, Params params) {
        // Parse all parameters

        // The states to override
        String statesToOverrideParam = params.getStr("overrideStates");
        ArrayList<String> statesToOverride = StringUtils.split(statesToOverrideParam, ",");

        // The state to return to
        String returnState = params.getStr("returnState");

        // Create the bp
        EnrageBehaviorPackage ebp = new EnrageBehaviorPackage(statesToOverride, returnState);

        return ebp;
    }
}
