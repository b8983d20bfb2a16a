/*
 * Builds the passive override package registered under "passiveOverride". It splits
 * "overrideStates" on commas and fills the package's public fields from optional parameters before
 * returning it.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;
import dalrovel.StringUtils;

import java.util.ArrayList;

public class PassiveOverrideBehaviorPackageFactory extends BehaviorPackageFactory {


    public PassiveOverrideBehaviorPackageFactory() {
        super("passiveOverride");
    }

    @Override
    public BehaviorPackage create(GameContextService service, RuleSet ruleSet, Params params) {
        String statesToOverrideParam = params.getStr("overrideStates");
        ArrayList<String> statesToOverride = StringUtils.split(statesToOverrideParam, ",");

        PassiveOverrideBehaviorPackage behaviorPackage = new PassiveOverrideBehaviorPackage(statesToOverride);
        behaviorPackage.passiveSprite = params.getStr("passiveSprite", "default");
        behaviorPackage.angrySprite = params.getStr("angrySprite", "angry");
        // Any value other than "combat" or "sight" makes the package trigger on being attacked.
        behaviorPackage.aggressionType = params.getStr("aggressionType", "combat");
        // The default -1 is not positive, so combat mode adds no sight check and sight mode uses
        // the unranged SeeEnemy.
        behaviorPackage.distance = params.getInt("distance", -1);
        // This value goes to andRollSuccess on the aggression rule; the default is 1.0.
        behaviorPackage.chance = params.getDouble("chance", 1.0);
        return behaviorPackage;
    }
}
