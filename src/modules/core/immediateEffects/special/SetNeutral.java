/*
 * Sets or clears the neutral flag on a target entity's alignment component from the "neutral"
 * param.
 */
package modules.core.immediateEffects.special;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.triggers.TriggerUtil;

import dalrovel.Params;

public class SetNeutral implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("SetNeutral", this);
    }

    @Override
    public boolean execute(GameContextService gameContext, Entity entity, Params params) {

        Entity target = TriggerUtil.getTarget(gameContext, entity, params);
        if (target == null)
            return true;

        // The value defaults to false, so omitting the param clears neutrality rather than leaving
        // it unchanged.
        boolean neutral = params.getBoolean("neutral", false);

        // The alignment component is dereferenced directly, so the resolved target must have one.
        target.alignmentComponent.isNeutral = neutral;

        return true;
    }

    @Override
    public String getDescription(GameContextService gameContext, Params params) {
        return null;
    }
}
