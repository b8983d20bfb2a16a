/*
 * Builds the loot package registered under "loot"; its only setting is the optional "sprite"
 * parameter, null when absent, which becomes the sprite shown after looting.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;

public class LootBehaviorPackageFactory extends BehaviorPackageFactory {


    public LootBehaviorPackageFactory() {
        super("loot");
    }

    @Override
    public BehaviorPackage create(GameContextService service, RuleSet ruleSet, Params params) {


        LootBehaviorPackage behaviorPackage = new LootBehaviorPackage();
        behaviorPackage.lootSprite = params.getStr("sprite", null);
        return behaviorPackage;
    }
}
