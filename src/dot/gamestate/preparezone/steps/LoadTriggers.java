/*
 * Registers triggers with the status effects service for each of the player's active status
 * effects.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;
import dot.interaction.statuseffects.StatusEffectsService;

import java.util.ArrayList;

public class LoadTriggers implements PrepareZoneStep {

    @Override
    public void execute(GameContextService service, PrepareZoneContext context) {

        GameContextService game = service;

        // Load any triggers from the player's active status effects.
        ArrayList<ActiveStatusEffect> statusEffects = game.player.statusEffectComponent.activeStatusEffects.getList();
        StatusEffectsService statusEffectsService = game.statusEffectsService;

        // Each effect is passed on its own, in the order getList returns them.
        for (ActiveStatusEffect statusEffect : statusEffects)
            statusEffectsService.addTriggers(statusEffect);
    }
}
