/*
 * Builds an EnergyRechargeBehaviorPackage for the package name energy_recharge from named
 * parameters. overrideStates is split on commas into the states the recharge may interrupt, and
 * returnState names where it resumes. minimumEnergy and rechargeEnergy default to 0.3 and 1.0 when
 * absent.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;
import dalrovel.StringUtils;

import java.util.ArrayList;

public class EnergyRechargeBehaviorPackageFactory extends BehaviorPackageFactory {

    public EnergyRechargeBehaviorPackageFactory() {
        super("energy_recharge");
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
        EnergyRechargeBehaviorPackage cbp = new EnergyRechargeBehaviorPackage(statesToOverride, returnState);

        // Set the remaining parameters
        cbp.minimumEnergy = params.getDouble("minimumEnergy", 0.3);
        cbp.rechargeEnergy = params.getDouble("rechargeEnergy", 1.0);


        return cbp;
    }
}
