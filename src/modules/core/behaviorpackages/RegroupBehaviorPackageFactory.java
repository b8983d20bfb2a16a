/*
 * Builds the regroup package registered under "regroup" from "overrideStates", "returnState" and
 * three optional tuning values, each set on the package after construction.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;
import dalrovel.StringUtils;

import java.util.ArrayList;

public class RegroupBehaviorPackageFactory extends BehaviorPackageFactory {


    public RegroupBehaviorPackageFactory() {
        super("regroup");
    }

    @Override
    public BehaviorPackage create(GameContextService service, RuleSet ruleSet, Params params) {
        String statesToOverrideParam = params.getStr("overrideStates");
        ArrayList<String> statesToOverride = StringUtils.split(statesToOverrideParam, ",");
        String returnState = params.getStr("returnState");


        RegroupBehaviorPackage behaviorPackage = new RegroupBehaviorPackage(statesToOverride, returnState);
        // The chance rolled before the creature enters the "regroup" state, and only once a nearby
        // ally has been recorded.
        double regroupChance = params.getDouble("regroupChance", 1.0);
        behaviorPackage.regroupChance = regroupChance;
        // A value of -1 or less leaves out both the turn counting rule and the give-up rule, so
        // regrouping then ends only through allies, the player or a lost ally.
        int maxRegroupTurns = params.getInt("maxRegroupTurns", 25);
        behaviorPackage.maxRegroupTurns = maxRegroupTurns;
        // This value is written back into "regroupTimeout" on most exits from regroup. A value of
        // -1 drops the countdown rule and starts the value at 0 rather than at a random 4 to 8.
        int regroupTimeout = params.getInt("regroupTimeout", 15);
        behaviorPackage.regroupTimeout = regroupTimeout;
        return behaviorPackage;
    }
}
