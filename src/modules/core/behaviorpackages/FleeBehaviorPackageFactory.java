/*
 * Builds a FleeBehaviorPackage for the package name flee from named parameters: overrideStates is
 * split on commas into the states fleeing may interrupt, and returnState names where fleeing ends.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;
import dalrovel.StringUtils;

import java.util.ArrayList;

public class FleeBehaviorPackageFactory extends BehaviorPackageFactory {

    public FleeBehaviorPackageFactory() {
        super("flee");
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
        FleeBehaviorPackage fbp = new FleeBehaviorPackage(statesToOverride, returnState);

        // Set the remaining parameters
        double fleeHealthPercent = params.getDouble("minimumHealth", -1.0);
        // The parameter is named minimumHealth; its default of -1.0 leaves the health-based flee
        // rules out, so only an attack or IsFleeEnable can then start a flee.
        fbp.fleeHealthPercent = fleeHealthPercent;
        // Defaults to false, so attack-triggered fleeing happens only when the parameter asks for
        // it.
        boolean whenAttacked = params.getBoolean("whenAttacked", false);
        fbp.whenAttacked = whenAttacked;

        return fbp;
    }
}
