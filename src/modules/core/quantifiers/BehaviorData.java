/*
 * Reads one number from the resolved target's behavior data, under the name given by the "key"
 * param. It returns 0 when there is no target, no key or no behavior data, or when the entry is
 * missing.
 */
package modules.core.quantifiers;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.quantifiers.Quantifier;

import dalrovel.Params;

public class BehaviorData implements Quantifier {

    @Override
    public String getKey() {
        return "behavior_data";
    }

    @Override
    public double getCount(GameContextService game, Entity source, Params params) {
        Entity target = TriggerUtil.getTarget(game, source, params);
        if (target == null) {
            return 0;
        }

        // The null default makes a missing key stop here with 0, so no lookup is made under a null
        // name.
        String key = params.getStr("key", null);
        if (key == null) {
            return 0;
        }

        dot.behavior.BehaviorData behaviorData = target.getBehaviorData();
        if (behaviorData == null) {
            return 0;
        }

        return behaviorData.getDouble(key, 0.0);
    }

}
