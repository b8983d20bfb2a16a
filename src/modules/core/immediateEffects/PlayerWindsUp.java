/*
 * Adds or advances the player's windup status effect. The first use creates a WindupStatusEffect
 * at the given level and adds it. Later uses update the existing effect's turns and level,
 * recalculate it and fire a status-effects update event.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.component.Entity;
import dot.events.PlayerStatusEffectsUpdateEvent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.items.PlayerInventory;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

import modules.skills.statusEffects.WindupStatusEffect;

public class PlayerWindsUp implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("WindUp", this);
    }

    @Override
    public boolean execute(GameContextService context, Entity object, Params params) {

        int level = params.getInt("level", 1);


        Entity player = context.player;
        PlayerInventory playerInventory = context.playerInventory;
        StatusEffectsService statusEffectsService = context.statusEffectsService;

        // If several windup effects exist, only the first one found is used.
        ActiveStatusEffect windupStatusEffect = statusEffectsService.getByKey(player, "windup").stream().findFirst().orElse(null);
        if (windupStatusEffect == null) {
            WindupStatusEffect newStatus = new WindupStatusEffect(level);
            newStatus.recalculate(context);
            newStatus.doNotReduceNextTurn = true;
            windupStatusEffect = newStatus;
            statusEffectsService.add(player, windupStatusEffect);
            // This path returns before the update event below is fired.
            return true;
        }

        // Assumes any effect under the windup key is a WindupStatusEffect; anything else throws
        // ClassCastException.
        WindupStatusEffect windupTurnActiveStatusEffect = (WindupStatusEffect)windupStatusEffect;

        double windUpTurnLimited = player.statsComponent.getTotal("WindUpTurnLimited");
        // A positive WindUpTurnLimited stat resets turns to 1. Otherwise turns rise by one and are
        // capped at 3, so 2 becomes 3 and 3 stays 3.
        if (windUpTurnLimited > 0){
            windupTurnActiveStatusEffect.turns = 1;
        }else {
            windupTurnActiveStatusEffect.turns++;
            if (windupTurnActiveStatusEffect.turns > 3) windupTurnActiveStatusEffect.turns = 3;
        }

        windupTurnActiveStatusEffect.doNotReduceNextTurn = true;
        // The level from this call replaces the stored one, even if it is lower.
        windupTurnActiveStatusEffect.level = level;
        windupTurnActiveStatusEffect.recalculate(context);

        EventBus.fire(PlayerStatusEffectsUpdateEvent.theEvent);

        return true;
    }

    @Override
    public String getDescription(GameContextService context, Params params) {
        return null;
    }
}
