/*
 * Builds faction battle behavior packages under the identifier "faction_battle" given to the base
 * factory.
 */
package modules.core.behaviorpackages.factionbattle;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;

public class FactionBattleBehaviorPackageFactory extends BehaviorPackageFactory
{
    public FactionBattleBehaviorPackageFactory()
    {
        super("faction_battle");
    }

    /**
     * Ignores the service, rule set and params, because the package holds no per-instance state;
     * each call returns a fresh package.
     */
    @Override
    public BehaviorPackage create(GameContextService service, RuleSet ruleSet, Params parameter)
    {
        FactionBattleBehaviorPackage factionBattleBehaviorPackage = new FactionBattleBehaviorPackage();
        return factionBattleBehaviorPackage;
    }
}
