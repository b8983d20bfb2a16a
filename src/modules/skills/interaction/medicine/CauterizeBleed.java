/*
 * Implements the cauterize_bleed immediate effect. create wraps this factory in an ImmediateEffect
 * under that key. execute strips bleed and severe bleed effects from the entity, applies a burn in
 * exchange, plays a sound and ends the player's turn.
 */
package modules.skills.interaction.medicine;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.data.statuseffects.wounds.BleedActiveStatusEffect;
import dot.data.statuseffects.wounds.SevereBleedActiveStatusEffect;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.EndTurnReason;

import dalrovel.Params;

public class CauterizeBleed implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("cauterize_bleed", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        int bleedCount = entity.statusEffectComponent.bleedCount();

        // With no bleeds, only an invalid-action message is shown and the turn is not spent, yet
        // true is still returned.
        if (bleedCount <= 0) {
            service.notificationService.addMessage(L("You have no bleeds to cauterize."), NotificationType.InvalidAction);
            return true;
        }

        service.statusEffectsService.remove(entity, BleedActiveStatusEffect.class);
        service.statusEffectsService.remove(entity, SevereBleedActiveStatusEffect.class);
        service.statusEffectsService.applyBurn(entity);

        service.soundService.playSound("cauterize");

        // The turn ends with the standard reason whichever entity was treated.
        service.playerStateService.endTurn(EndTurnReason.Standard);

        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        // No description text is supplied for this effect.
        return null;
    }

}
