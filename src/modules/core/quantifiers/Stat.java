/*
 * Returns the total of the stat named by the "key" param on the resolved target. It returns 0 when
 * there is no target, no stats component or no key.
 */
package modules.core.quantifiers;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.quantifiers.Quantifier;

import dalrovel.Params;

public class Stat implements Quantifier {

    @Override
    public String getKey() {
        return "Stat";
    }

    @Override
    public double getCount(GameContextService game, Entity source, Params params) {
        Entity target = TriggerUtil.getTarget(game, source, params);
        if (target == null) {
            return 0;
        }

        // An entity without a stats component counts as 0 instead of failing, even when a key is
        // given.
        StatsComponent statsComponent = target.statsComponent;
        if (statsComponent == null) {
            return 0;
        }

        String statKey = params.getStr("key", null);
        if (statKey == null) {
            return 0;
        }

        return statsComponent.getTotal(statKey);
    }

}
