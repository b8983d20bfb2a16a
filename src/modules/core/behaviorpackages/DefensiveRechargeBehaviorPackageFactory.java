/*
 * Builds a DefensiveRechargeBehaviorPackage for the package name defensive_recharge from named
 * parameters. overrideStates is split on commas into the states the recharge may interrupt, and
 * returnState names where it resumes. lifeStart and lifeEnd default to 30 and 50; the two sprite
 * names are read with no default.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;
import dalrovel.StringUtils;

import java.util.ArrayList;

public class DefensiveRechargeBehaviorPackageFactory extends BehaviorPackageFactory {

    public DefensiveRechargeBehaviorPackageFactory() {
        super("defensive_recharge");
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
        DefensiveRechargeBehaviorPackage drbp = new DefensiveRechargeBehaviorPackage(statesToOverride, returnState);

        // Set the remaining parameters
        drbp.lifeStart = params.getInt("lifeStart", 30);
        drbp.lifeEnd = params.getInt("lifeEnd", 50);
        drbp.defaultSprite = params.getStr("defaultSprite");
        drbp.rechargeSprite = params.getStr("rechargeSprite");


        return drbp;
    }
}
