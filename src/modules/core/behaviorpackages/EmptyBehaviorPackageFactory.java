/*
 * Maps the package name empty to a new EmptyBehaviorPackage; the context, rule set and parameters
 * are not read, since the package has nothing to configure.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;

public class EmptyBehaviorPackageFactory extends BehaviorPackageFactory {

    public EmptyBehaviorPackageFactory() {
        super("empty");
    }

    @Override
    public BehaviorPackage create(GameContextService cs, RuleSet ruleSet, Params params) {
        EmptyBehaviorPackage ebp = new EmptyBehaviorPackage();

        return ebp;
    }
}
