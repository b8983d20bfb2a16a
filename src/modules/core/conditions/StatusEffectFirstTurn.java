/*
 * Passes when the target's first active status effect with the "key" parameter is flagged by
 * isFirstTurnAdded. A missing target makes it pass, while a target without that effect makes it
 * fail.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.component.Entity;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class StatusEffectFirstTurn extends Condition {

    @Override
    public String getKey() {
        return "StatusEffectFirstTurn";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        StatusEffectsService statusEffectsService = service.statusEffectsService;

        Entity target = TriggerUtil.getTarget(service, defaultEntity, params);

        if (target == null) {
            // Without a target there is nothing to check, so the condition passes.
            return true;
        }

        String statusEffectKey = params.getStr("key", "");
        // Only the first effect found for the key is examined. If several effects share the key,
        // the others are ignored.
        ActiveStatusEffect value = statusEffectsService.getFirstByKey(target, statusEffectKey);

        if (value == null) {
            return false;
        }

        return value.isFirstTurnAdded;
    }

}
