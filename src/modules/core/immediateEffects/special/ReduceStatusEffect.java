/*
 * Shortens status effects on a target entity by a number of turns, defaulting to 1, and selects
 * them with a StatusEffectPredicate built from the same params. The target comes from TriggerUtil,
 * and a missing target is a silent success.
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

public class ReduceStatusEffect implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("ReduceStatusEffect", this);
    }

    @Override
    public boolean execute(GameContextService gameContext, Entity entity, Params params) {

        StatusEffectsService statusEffectsService = gameContext.statusEffectsService;

        Entity target = TriggerUtil.getTarget(gameContext, entity, params);
        if (target == null)
            return true;

        int turns = params.getInt("turns", 1);

        StatusEffectPredicate predicate = new StatusEffectPredicate(params);
        // The returned flag is used only for the debug print; execute returns true whether or not
        // anything was reduced.
        boolean reduced = statusEffectsService.reduceByPredicate(target, turns, predicate);

        if (GameSettings.debugMode && GameSettings.developerMode) {
            Utils.devDebugPrintln(target + ": " + predicate + ", by " + turns + " -> " + reduced);
        }

        return true;
    }
}
