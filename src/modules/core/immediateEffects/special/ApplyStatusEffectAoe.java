/*
 * Applies the status effect named by "key" to visible creatures within "size" line distance of a
 * center target that TriggerUtil picks. The candidate stream is first narrowed by component and
 * state checks, then by the toAligned, toPlayer and toSelf flags. Each remaining target goes
 * through a presence check, an optional random duration, a refresh, a "maximum" cap, the apply
 * step and an optional animation at its position. Whenever a target is refreshed or receives the
 * effect, the textThey and textYou params are written onto the last attack against the player.
 */
package modules.core.immediateEffects.special;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.data.ImageBank;
import dot.data.StatusEffectDefinition;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.StatusEffectBank;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.interaction.triggers.TriggerUtil;
import dot.render.AnimationContext;
import dot.services.placement.EntityPlacerService;
import dot.visibility.PlayerVisionService;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class ApplyStatusEffectAoe implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("ApplyStatusEffectAoe", this);
    }

    @Override
    public boolean execute(GameContextService gameContextService, Entity interactable, Params params) {
        EntityCreationService entityCreationService = gameContextService.entityCreationService;
        EntityPlacerService entityPlacerService = gameContextService.entityPlacerService;
        PlayerVisionService playerVisionService = gameContextService.playerVisionService;
        StatusEffectsService statusEffectsService = gameContextService.statusEffectsService;

        String key = params.getStr("key");

        // With no center target, the effect ends with success and nothing is applied.
        Entity centerTarget = TriggerUtil.getTarget(gameContextService, interactable, params);
        if (centerTarget == null) {
            return true;
        }

        StatusEffectDefinition statusEffect = StatusEffectBank.instance.getSafeWithWarning(key);
        if (statusEffect == null) {
            Logger.warning("Failed to find status effect '" + key + "'.");
            return true;
        }

        // With the default size of 1, only entities at line distance 1 or less from the center
        // qualify.
        int distance = params.getInt("size", 1);
        boolean toAligned = params.getBoolean("toAligned", false); // Includes entities aligned with the center target

        boolean toPlayer = params.getBoolean("toPlayer", true); // Includes the player
        boolean toSelf = params.getBoolean("toSelf", false);

        // Keeps only visible entities that have monster, stats, life, spatial and alignment
        // components, and excludes those underground or untargetable. The null checks come first,
        // so the later filters can read those components.
        Stream<Entity> targetStream = playerVisionService.visibleEntities.stream()
                .filter(x -> x.monsterComponent != null)
                .filter(x -> x.statsComponent != null)
                .filter(x -> x.lifeComponent != null)
                .filter(x -> x.mapSpatialComponent != null)
                .filter(x -> x.alignmentComponent != null)
                .filter(x -> !x.mapSpatialComponent.isUnderGround)
                .filter(x -> !x.alignmentComponent.untargetable)
                .filter(x -> x.lineDistanceTo(centerTarget) <= distance);

        // Each category is removed only when its flag is false; e.g. the defaults drop entities
        // aligned with the center and the center itself, but keep the player.
        if (!toAligned) {
            targetStream = targetStream.filter(x -> !x.isAligned(centerTarget));
        }
        if (!toPlayer) {
            targetStream = targetStream.filter(x -> !x.isPlayer());
        }
        if (!toSelf) {
            targetStream = targetStream.filter(x -> x != centerTarget);
        }

        List<Entity> targets = targetStream.toList();

        boolean applyIfMissing = params.getBoolean("applyIfMissing", true);

        // Duration is randomized only when both minTurns and maxTurns are positive; if either
        // stays at the default -1, the definition's turns are kept.
        int minTurns = params.getInt("minTurns", -1);
        int maxTurns = params.getInt("maxTurns", -1);

        AnimationContext animation = null;
        String animationKey = params.getStr("animation", null);
        if (animationKey != null) {
            // An unknown animation key only logs a warning; the effect is still applied, just
            // without graphics.
            animation = ImageBank.instance.getAnimationSafe(animationKey);
            if (animation == null) {
                Logger.warning("Animation type " + animationKey + " could not be found for ApplyStatusEffectAoe.");
            }
        }

        // One copy is made before the loop, and its turns are rewritten for each target, so each
        // target gets its own roll; e.g. min 2 and max 4 might give 3 to one target and 2 to the
        // next.
        if (minTurns > 0 && maxTurns > 0) {
            statusEffect = statusEffect.copy();
        }

        for (Entity target : targets) {
            // With applyIfMissing true, the default, targets that already carry the key are
            // skipped. With it false, such targets stay in the loop and can be refreshed or capped
            // below.
            if (applyIfMissing && gameContextService.statusEffectsService.hasStatusEffect(target, key)) {
                continue;
            }

            if (minTurns > 0 && maxTurns > 0) {
                int turns = Utils.randInt(minTurns, maxTurns);
                statusEffect.turns = turns;
            }

            // Refresh if possible
            {
                // A successful refresh copies the current turns, rolled or defined, onto the
                // target's existing timed instance and moves on without applying a new one.
                boolean didRefresh = refresh(gameContextService, target, statusEffect, params, key);
                if (didRefresh) {
                    setNextMessage(gameContextService, params);
                    continue;
                }
            }

            // Max param on status effects.
            int maximum = params.getInt("maximum", -1);
            if (maximum > 0) {
                ArrayList<ActiveStatusEffect> existing = statusEffectsService.getByKey(target, key);
                if (existing.size() >= maximum) {
                    continue;
                }
            }

            setNextMessage(gameContextService, params);

            statusEffectsService.applyEffectsFromDefinition(target, null, statusEffect);


            // The animation is placed on each target that received the effect, using the target's
            // position as both start and end and sized to its map size.
            if (animation != null) {
                // Graphics at target location
                Entity animationEntity = entityCreationService.createAnimationFromPosition(animation, target.getMapPosition(), target.getMapPosition(), target.getMapSize());
                entityPlacerService.placeSimpleEntity(animationEntity, true);
            }

        }

        return true;
    }

    private void setNextMessage(GameContextService gameContextService, Params params) {
        String textThey = params.getStr("textThey", null);
        String textYou = params.getStr("textYou", null);

        if (gameContextService.lastAttackAgainstPlayer != null) {
            gameContextService.lastAttackAgainstPlayer.lastAttackEffectTheyText = textThey;
            gameContextService.lastAttackAgainstPlayer.lastAttackEffectYouText = textYou;
        }
    }

    /**
     * Succeeds only when "refresh" is set and the first effect with the key is turn-based. That
     * instance's turns are reset to the definition's; e.g. an instance with 1 turn left and a
     * 5-turn definition goes back to 5. Otherwise it returns false, and the caller continues to
     * the normal apply path.
     */
    private boolean refresh(GameContextService gameContextService, Entity target, StatusEffectDefinition statusEffect, Params params, String key) {
        boolean refresh = params.getBoolean("refresh", false);
        if (!refresh) {
            return false;
        }

        ActiveStatusEffect existingStatus = gameContextService.statusEffectsService.getFirstByKey(target, key);
        if (existingStatus == null) {
            // nothing to refresh, apply normally.
            return false;
        }
        if (!(existingStatus instanceof TurnActiveStatusEffect existingTurnActiveStatus)) {
            // can't refresh a non turn based status effect
            return false;
        }
        existingTurnActiveStatus.turns = statusEffect.turns;
        return true;
    }
}
