/*
 * Applies a named status effect to every occupied tile in the 3x3 block around the actor, skipping
 * the actor's own tile. For each target it can also place an animation entity on that tile, and it
 * recomputes the target's stats. A missing position, a missing animation with no fallback, or an
 * unknown status effect ends the call early, but it still returns true. getDescription returns the
 * "description" param unchanged, and checkRequirements registers a sound key with the sound bank.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.GameContextService;
import dot.Logger;
import dot.combat.RefreshStatsService;
import dot.data.ImageBank;
import dot.data.StatusEffectDefinition;
import dot.data.sounds.SoundBank;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.render.AnimationContext;
import dot.services.IHasRequirements;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.graphics.Animation;
import dalrovel.graphics.AnimationHandler;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

public class ApplyStatusToArea implements ImmediateEffectFactory, IHasRequirements {

	public ImmediateEffect create() {
		return new ImmediateEffect("ApplyStatusToArea", this);
	}

	public boolean execute(GameContextService context, Entity actor, Params params) {
		TileMap activeMap = context.activeMap;
		EntityCreationService entityCreationService = context.entityCreationService;
		EntityPlacerService entityPlacerService = context.entityPlacerService;
		EntityMovementService movementService = context.movementService;
		RefreshStatsService refreshStatsService = context.refreshStatsService;
		StatusEffectsService statusEffectsService = context.statusEffectsService;

		// Get the position to target
		MapPosition targetPosition = actor.getMapPosition();
		if (targetPosition == null) {
			return true;
		}

		MapPosition myPosition = actor.getMapPosition();

		// Shifting by -1,-1 and sizing 3 by 3 centers the block on the actor.
		MapArea area = new MapArea(myPosition.shift(-1, -1), new MapSize(3, 3));

		// Make sure we're facing the right direction
		movementService.faceEntity(actor, targetPosition);

		// Get the animations
		String animationKey = params.getStr("animation", null);
		Animation animation = null;
		AnimationHandler.AnimationType animationType = null;
		if (animationKey != null) {
			AnimationContext animationContext = ImageBank.instance.getAnimationSafe(animationKey);
			// An unknown animation key falls back to "spell_hex"; if that is also missing, the
			// call returns before any status effect is applied.
			if (animationContext == null) {
				Logger.information("Failed to find feature for ApplyStatusToArea");
				animationContext = ImageBank.instance.getAnimationSafe("spell_hex");
				if (animationContext == null) {
					return true;
				}
			}
			// Direction and animation are chosen once here and reused for every affected tile.
			animationType = animationContext.getAnimationDirection(actor, targetPosition);
			animation = animationContext.selectAttackAnimation(actor, targetPosition);
		}

		// Get the status effect
		String statusEffectKey = params.getStr("statusEffect", null);
		StatusEffectDefinition statusEffect = StatusEffectBank.instance.getSafe(statusEffectKey);
		// An unknown or absent "statusEffect" key is logged and the effect does nothing, still
		// returning true.
		if (statusEffect == null) {
			Logger.information("Failed to find statuseffect " + statusEffectKey + " for ApplyStatusToArea");
			return true;
		}

		// Iterate the area
		for (int x = area.x1(); x < area.x2(); x++) {
			for (int y = area.y1(); y < area.y2(); y++) {
				// The bounds check comes before indexing occupied, so tiles off the map edge are
				// skipped instead of indexing outside the array.
				if (activeMap.isInBounds(x, y) && !myPosition.isEqualTo(x, y)) {
					Entity occupiedEntity = activeMap.occupied[x][y];
					if (occupiedEntity != null) {
						if (animation != null) {
							Vector2D position = new Vector2D(x, y);
							Entity animationEntity =
									entityCreationService.animation(animation, animationType, null, position);
							if (animationEntity != null) {
								// One animation entity is placed per affected occupant; empty
								// tiles get none.
								entityPlacerService.placeSimpleEntity(animationEntity, true);
							}
						}

						// Apply status effect on target
						statusEffectsService.applyEffectsFromDefinition(occupiedEntity, null, statusEffect);
						// Stats are recomputed right after the effect is applied, one target at a
						// time.
						refreshStatsService.refreshStats(occupiedEntity);
					}
				}
			}
		}
		return true;
	}

	public String getDescription(GameContextService context, Params params) {
		return params.getStr("description", null);
	}

	public void checkRequirements() {
		SoundBank.instance.checkRequirement("magic_element_5_2");
	}
}
