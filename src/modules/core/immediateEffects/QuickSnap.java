/*
 * Moves an entity a short random hop to a walkable tile around it, then may play a dust-ring
 * animation at the landing spot. The hop radius is rolled between the "minimum" and "maximum"
 * params, which default to 2 and 3. Every walkable tile inside the square of that radius, except
 * the entity's own, is collected and one is picked at random. Walkability is tested on the current
 * zone's map, while the move itself is made on the active map. Returns false when the entity has
 * no position or no tile qualifies, and true after a move.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.GameContextService;
import dot.Logger;
import dot.data.ImageBank;
import dot.data.MapZone;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.render.AnimationContext;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.graphics.Animation;
import dalrovel.graphics.AnimationHandler;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class QuickSnap implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("QuickSnap", this);
	}
	
	@Override
	public String getDescription(GameContextService gc, Params params) {
		return null;
	}
	
	@Override
	public boolean execute(GameContextService gc, Entity entity, Params params) {
		
		EntityMovementService movementService = gc.movementService;
		EntityCreationService entityCreationService = gc.entityCreationService;
		EntityPlacerService entityPlacerService = gc.entityPlacerService;
		
		//get the current zone
		MapZone currentZone = gc.currentZone;
		TileMap map = currentZone.map;
		TileMap activeMap = gc.activeMap;
		
		MapPosition entityPosition = entity.getMapPosition();
		if (entityPosition == null) {
			Logger.warning("QuickSnap - entity has no position.");
			return false;
		}
		
		//determine how far away we should jump
		int minimum = params.getInt("minimum", 2);
		int maximum = params.getInt("maximum", 3);
		// The radius bounds the scan window, not the exact hop length. For example, a distance of
		// 2 scans a 5x5 square of up to 24 candidate tiles.
		int distance = Utils.randInt(minimum, maximum);
		
		//collect all walkable tiles within the jump distance
		ArrayList<MapPosition> validTiles = new ArrayList<>();
		// The window is square, so diagonal corners count and a chosen tile can be as close as one
		// step away.
		for (int x = -distance; x <= distance; x++) {
			for (int y = -distance; y <= distance; y++) {
				// The entity's own tile is skipped so the hop always changes position.
				if (x != 0 || y != 0) {
					MapPosition targetPosition = entityPosition.shift(x, y);
					// Walkability is the only test applied here; no other occupancy check appears
					// in this loop.
					if (map.isWalkable(targetPosition.x, targetPosition.y)) {
						validTiles.add(targetPosition);
					}
				}
			}
		}
		
		//if there was no where to jump to bail out
		if (validTiles.isEmpty()) {
			Logger.information("QuickSnap - No valid tiles to jump to.");
			return false;
		}
		
		//choose a random tile from the valid tiles and jump to it
		MapPosition jumpPosition = Utils.randomItem(validTiles);
		// This is a second guard on the pick, in case randomItem returns null. Like the empty-list
		// case, it logs and returns false without moving the entity.
		if (jumpPosition == null) {
			Logger.information("QuickSnap - No valid tiles to jump to.");
			return false;
		}
		
		movementService.moveEntity(activeMap, entity, jumpPosition.x, jumpPosition.y);

		//if the entity is nearby go ahead and put up an animation for it
		if (entity.isNearby()) {			
			// The animation needs the entity to be nearby and the "animate" param not to be false;
			// the param defaults to true.
			boolean animate = params.getBoolean("animate", true);
			if (animate) {
				// getAnimationSafe can return null, and a missing "dustring" animation only skips
				// the visuals, because the move has already happened.
				AnimationContext animationContext = ImageBank.instance.getAnimationSafe("dustring");
				if (animationContext != null) {
					// The direction and frames are chosen from the entity toward the landing tile,
					// and the animation entity is created at that tile's position.
					AnimationHandler.AnimationType animationType = animationContext.getAnimationDirection(entity, jumpPosition);
					Animation animation = animationContext.selectAttackAnimation(entity, jumpPosition);
					Entity animationEntity = entityCreationService.animation(animation, animationType, null, jumpPosition.toVector());
					if (animationEntity != null)
						entityPlacerService.placeSimpleEntity(animationEntity, true);
				}
			}
		}

		return true;
	}

}
