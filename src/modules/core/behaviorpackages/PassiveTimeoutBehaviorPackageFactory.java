/*
 * Builds the passive timeout package registered under "passiveTimeout" from "overrideStates",
 * "returnState", a turn threshold "passiveTimeout" (default 15) and "passiveSprite" (default
 * "default").
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;
import dalrovel.StringUtils;

import java.util.ArrayList;

public class PassiveTimeoutBehaviorPackageFactory extends BehaviorPackageFactory {


    public PassiveTimeoutBehaviorPackageFactory() {
        super("passiveTimeout");
    }

    @Override
    public BehaviorPackage create(GameContextService service, RuleSet ruleSet, Params params) {
        String statesToOverrideParam = params.getStr("overrideStates");
        ArrayList<String> statesToOverride = StringUtils.split(statesToOverrideParam, ",");
        String returnState = params.getStr("returnState");

        // The package raises its "passiveTimeout" counter while "isPassive" is 1. When the counter
        // reaches this threshold, for example 15, it resets the counter, ends passive mode and
        // sets returnState.
        int passiveTimeoutStr = params.getRangedInt("passiveTimeout", 15);


        PassiveTimeoutBehaviorPackage behaviorPackage = new PassiveTimeoutBehaviorPackage(statesToOverride, returnState);
        // This must be assigned before apply(), which builds the equalOrGreater condition from
        // this field.
        behaviorPackage.passiveTimeout = passiveTimeoutStr;

        // This sprite is restored in the same rule that ends passive mode.
        behaviorPackage.passiveSprite = params.getStr("passiveSprite", "default");

        return behaviorPackage;
    }
}
