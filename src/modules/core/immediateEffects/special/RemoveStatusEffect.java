/*
 * Removes status effects that match a StatusEffectPredicate built from the params, from a target
 * entity resolved by TriggerUtil. The "maximum" param, -1 when absent, is passed unchanged to
 * removeByPredicate.
 */
package modules.core.immediateEffects.special;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectPredicate;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.interaction.triggers.TriggerUtil;

import dalrovel.Params;
import dalrovel.Utils;

public class RemoveStatusEffect implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("RemoveStatusEffect", this);
    }

    @Override
    public boolean execute(GameContextService gameContext, Entity entity, Params params) {

        StatusEffectsService statusEffectsService = gameContext.statusEffectsService;

        Entity target = TriggerUtil.getTarget(gameContext, entity, params);
        if (target == null)
            return true;

        int maximum = params.getInt("maximum", -1);

        StatusEffectPredicate predicate = new StatusEffectPredicate(params);
        // Whether anything was removed reaches only the debug output; execute returns true either
        // way, including when no target resolves.
        boolean removed = statusEffectsService.removeByPredicate(target, maximum, predicate);

        if (GameSettings.debugMode && GameSettings.developerMode) {
            Utils.devDebugPrintln(target + ": " + predicate + " -> " + removed);
        }

        return true;
    }
}
