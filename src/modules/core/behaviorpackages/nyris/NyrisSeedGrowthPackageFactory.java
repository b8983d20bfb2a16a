/*
 * Factory registered under the key nyris_seed_growth that returns a new NyrisSeedGrowthPackage on
 * every create call, ignoring the game context, rule set and params it receives.
 */
package modules.core.behaviorpackages.nyris;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;

public class NyrisSeedGrowthPackageFactory extends BehaviorPackageFactory
{
    public NyrisSeedGrowthPackageFactory()
    {
        super("nyris_seed_growth");
    }

    @Override
    public BehaviorPackage create(GameContextService gameContext, RuleSet ruleSet, Params comp)
    {
        return new NyrisSeedGrowthPackage();
    }
}
