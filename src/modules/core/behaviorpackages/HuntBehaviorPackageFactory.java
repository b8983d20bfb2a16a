/*
 * Builds the hunt package registered under "hunt" from "overrideStates", "returnState" and an
 * optional "turns" value that caps how long one hunt lasts.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;
import dalrovel.StringUtils;

import java.util.ArrayList;

public class HuntBehaviorPackageFactory extends BehaviorPackageFactory {


    public HuntBehaviorPackageFactory() {
        super("hunt");
    }

    @Override
    public BehaviorPackage create(GameContextService service, RuleSet ruleSet, Params params) {
        String statesToOverrideParam = params.getStr("overrideStates");
        ArrayList<String> statesToOverride = StringUtils.split(statesToOverrideParam, ",");
        String returnState = params.getStr("returnState");


        HuntBehaviorPackage behaviorPackage = new HuntBehaviorPackage(statesToOverride, returnState);
        // This must be assigned before apply() runs, because apply() copies maxHuntTurns into the
        // "maxHuntTime" value each time a hunt starts; with the default 18, the hunt ends once
        // "huntTime" reaches 18.
        behaviorPackage.maxHuntTurns = params.getRangedInt("turns", 18);
        return behaviorPackage;
    }
}
