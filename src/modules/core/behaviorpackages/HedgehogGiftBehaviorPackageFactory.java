/*
 * Builds the hedgehog gift package that is registered under "hedgehog_gift". It reads the
 * comma-separated "overrideStates" list and the "returnState" name, and passes both straight to
 * the package constructor.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;
import dalrovel.StringUtils;

import java.util.ArrayList;

public class HedgehogGiftBehaviorPackageFactory extends BehaviorPackageFactory {
    public HedgehogGiftBehaviorPackageFactory() {
        super("hedgehog_gift");
    }

    @Override
    public BehaviorPackage create(GameContextService service, RuleSet ruleSet, Params params) {
        String statesToOverrideParam = params.getStr("overrideStates");
        // These names become the states in which the gift timer counts down and the
        // "hedgehog_gift" state may start.
        ArrayList<String> statesToOverride = StringUtils.split(statesToOverrideParam, ",");
        String returnState = params.getStr("returnState");

        HedgehogGiftBehaviorPackage behaviorPackage = new HedgehogGiftBehaviorPackage(statesToOverride, returnState);
        return behaviorPackage;
    }
}
