/*
 * Builds the return-to-master package registered under "return_to_master", reading every setting
 * with a default so the package is built even when no parameters are given.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;
import dalrovel.StringUtils;

import java.util.ArrayList;

public class ReturnToMasterBehaviorPackageFactory extends BehaviorPackageFactory {
    public ReturnToMasterBehaviorPackageFactory() {
        super("return_to_master");
    }

    @Override
    public BehaviorPackage create(GameContextService service, RuleSet ruleSet, Params params) {
        // With the defaults 5, 2 and 3, three counted turns under the distance check at 5 send the
        // creature back, and it keeps moving until the check at 2 fails.
        int maxDistance = params.getInt("maxDistance", 5);
        int resetDistance = params.getInt("resetDistance", 2);
        int timeoutTurns = params.getInt("timeoutTurns", 3);
        // The default overrides the "chase" and "hunt" states, and the default returnState is
        // "wander".
        String statesToOverrideParam = params.getStr("overrideStates", "chase, hunt");
        ArrayList<String> statesToOverride = StringUtils.split(statesToOverrideParam, ",");
        String returnState = params.getStr("returnState", "wander");

        ReturnToMasterBehaviorPackage behaviorPackage = new ReturnToMasterBehaviorPackage(
            maxDistance, resetDistance, timeoutTurns, statesToOverride, returnState);
        return behaviorPackage;
    }
}
