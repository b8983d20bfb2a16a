/*
 * Counts bramble bushes next to a target entity and stores the count as a string in the global
 * flag named by the "global_flag" param. Nothing is written when the flag name or the target is
 * missing.
 */
package modules.core.immediateEffects.special;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.triggers.TriggerUtil;

import dalrovel.Params;

public class CountAdjacentBrambles implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("CountAdjacentBrambles", this);
    }

    @Override
    public boolean execute(GameContextService gameContext, Entity entity, Params params) {
        String global_flag = params.getStr("global_flag");
        if (global_flag == null)
            return true;

        Entity target = TriggerUtil.getTarget(gameContext, entity, params);
        if (target == null)
            return true;

        // The radius-2 map query only narrows the candidates; the lineDistanceTo filter then keeps
        // entities at distance 1 or less. Entities without a feature component are dropped before
        // feature.is is called.
        long adjacent = gameContext.mapRegionService
                .getNearbyEntities(target.getMapPosition(), 2)
                .stream()
                .filter(x -> target.lineDistanceTo(x) <= 1)
                .filter(x -> x.featureComponent != null)
                .filter(x -> x.featureComponent.feature.is("bramble_bush"))
                .count();

        // The count is stored as a plain decimal string, such as "3", so flag readers that parse
        // doubles, like ModifyGlobalFlag, can use it.
        gameContext.flags.put(global_flag, "" + adjacent);
        return true;
    }

    @Override
    public String getDescription(GameContextService gameContext, Params params) {
        return null;
    }
}
