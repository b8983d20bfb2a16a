/*
 * Resolves a trigger target and, if it is a valid combat target that is not a feature, pushes it
 * away from the source through the knockback service by a tile count read from params. When the
 * push lands, it shows a "Knockback" label at the target's new position if the source is nearby or
 * is the player. If the player was the one pushed, it also clears the player's movement path.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.overheadtext.OverheadTextService;
import dot.interaction.triggers.TriggerUtil;

import dalrovel.Params;

public class Knockback implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("Knockback", this);
    }

    @Override
    public boolean execute(GameContextService gameContextService, Entity source, Params params) {
        var knockbackService = gameContextService.knockbackService;
        var overheadTextService = gameContextService.overheadTextService;
        var playerMovementService = gameContextService.playerMovementService;

        var triggerEntity = TriggerUtil.getTarget(gameContextService, source, params);
        if (triggerEntity == null) {
            return false;
        }

        // Don't apply to features
        if (triggerEntity.isFeature()) {
            return false;
        }

        // Only apply to valid combat targets
        if (!triggerEntity.isValidCombatTarget()) {
            return false;
        }

        // Defaults to 1 tile when the effect's params give no "distance".
        var distance = params.getInt("distance", 1);
        AttackResult ar = new AttackResult();
        var result = knockbackService.handleKnockback(ar, triggerEntity, source, distance);
        // True is returned even when didKnockback is false. Only a missing or rejected target
        // gives false.
        if (result.didKnockback) {
            if (source.isNearby() || source.isPlayer()) {
                // The label is placed at the target's new position, not at the source, and only
                // when the source is nearby or is the player.
                overheadTextService.createOverheadTextWithPosition(source, result.newPosition.toVector(), "Knockback", OverheadTextService.DEFAULT_COLOR, 0);
            }

            // If the player got knocked back, clear their movement path
            if (triggerEntity.isPlayer()) {
                playerMovementService.clearPathWithCameraReset();
            }
        }

        return true;
    }

    /**
     * Returns null, so this effect supplies no description text.
     */
    @Override
    public String getDescription(GameContextService gameContextService, Params params) {
        return null;
    }
}
