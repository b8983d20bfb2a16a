/*
 * Maps the package name deliver_mail to a new DeliverMailBehaviorPackage; the package takes no
 * settings, so the context, rule set and parameters are not read.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;

public class DeliverMailBehaviorPackageFactory extends BehaviorPackageFactory {

    public DeliverMailBehaviorPackageFactory() {
        super("deliver_mail");
    }

    @Override
    public BehaviorPackage create(GameContextService cs, RuleSet ruleSet, Params params) {
        DeliverMailBehaviorPackage dmbp = new DeliverMailBehaviorPackage();

        return dmbp;
    }
}
