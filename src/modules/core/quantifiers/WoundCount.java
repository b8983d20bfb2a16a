/*
 * Adds up the status effects of chosen kinds on the resolved target. Each boolean param (bleed,
 * poison, crippled, stunned) turns on one group. Every matching effect returned by the status
 * effects service is counted, so stacked effects each count.
 */
package modules.core.quantifiers;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.quantifiers.Quantifier;

import dalrovel.Params;

public class WoundCount implements Quantifier {

    @Override
    public String getKey() {
        return "WoundCount";
    }

    @Override
    public double getCount(GameContextService game, Entity source, Params params) {
        StatusEffectsService statusEffectsService = game.statusEffectsService;

        Entity target = TriggerUtil.getTarget(game, source, params);
        if (target == null) {
            return 0;
        }

        int count = 0;

        // Bleed covers two keys, so a target with two bleed effects and one bleed_severe effect
        // adds 3.
        if (params.getBoolean("bleed", false)) {
            count += statusEffectsService.getByKey(target, "bleed").size();
            count += statusEffectsService.getByKey(target, "bleed_severe").size();
        }

        if (params.getBoolean("poison", false)) {
            count += statusEffectsService.getByKey(target, "poison").size();
        }

        if (params.getBoolean("crippled", false)) {
            count += statusEffectsService.getByKey(target, "crippled").size();
        }

        if (params.getBoolean("stunned", false)) {
            count += statusEffectsService.getByKey(target, "status_stunned").size();
        }

        // If every flag is left at its false default, the result is 0 even for a wounded target.
        return count;
    }

}
