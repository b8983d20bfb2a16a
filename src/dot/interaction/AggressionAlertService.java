/*
 * Shows an alert mark above a nearby aggressive creature when it first sees the player, and
 * records that on its line-of-sight component in playerHasSeenAsAggro. checkAndDisplayAlert clears
 * the flag once the closest visible enemy is gone or is not the player, so a later sighting can
 * show the mark again. isAggressive decides whether the creature counts as hostile. The two
 * setters let other code set or clear the flag directly.
 */
package dot.interaction;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.engine.component.StatsComponent;
import dot.gui.EntityRenderService;
import dot.lineofsight.component.LineOfSightComponent;
import dot.render.AnimationContext;
import dot.services.placement.EntityPlacerService;
import dot.services.trackedentities.TrackedEntitiesService;

import dalrovel.StringUtils;
import dalrovel.camera.CameraManager;
import dalrovel.physics.Vector2D;

import modules.core.behaviors.Behaviour;

public class AggressionAlertService {

	private final GameContextService service;

	// ===============================================
	// CONSTRUCTOR
	// ===============================================

	public AggressionAlertService(GameContextService service) {
		this.service = service;
	}


	// ===============================================
	// METHODS
	// ===============================================

	public void checkAndDisplayAlert(Entity entity) {
		EntityRenderService entityRenderService = this.service.entityRenderService;
		EntityCreationService entityCreationService = this.service.entityCreationService;
		EntityPlacerService entityPlacerService = this.service.entityPlacerService;
		TrackedEntitiesService trackedEntitiesService = this.service.trackedEntitiesService;
		CameraManager cameraManager = this.service.cameraManager;
		int zoomLevel = cameraManager.zoomLevel;

		// The method returns silently for entities that are not nearby, not creatures, or have no
		// line-of-sight component.
		if (!entity.isNearby()) {
			return;
		}
		if (!entity.isCreature()) {
			return;
		}

		LineOfSightComponent vision = entity.lineOfSightComponent;
		if (vision == null) {
			return;
		}

		// This one closest visible enemy drives both the reset and the trigger below.
		Entity finalTarget = vision.getClosestVisibleEnemy(this.service);

		// While already alerted, the method can only clear the flag. No second mark appears while
		// the player remains the closest enemy.
		if (vision.playerHasSeenAsAggro) {
			if (finalTarget == null) {
				vision.playerHasSeenAsAggro = false;
				return;
			}
			if (!finalTarget.isPlayer()) {
				vision.playerHasSeenAsAggro = false;
				return;
			}
			return;
		}
		if (finalTarget == null) {
			return;
		}
		if (!finalTarget.isPlayer()) {
			return;
		}

		if (!isAggressive(entity)) {
			return;
		}

		// The flag is set before the mark is created, so later calls skip straight to the reset
		// checks.
		vision.playerHasSeenAsAggro = true;

		// The aggressive creature sees the player and hasn't alerted yet:
		// show the alert mark above it.
		AnimationContext animation = ImageBank.instance.getAnimation("aggromark");
		Vector2D position = entity.getPosition();
		Vector2D offSet = new Vector2D();
		// The mark is raised 0.15 tile plus the animation's height at the current zoom, then
		// lowered by the sprite's overhead offset.
		offSet.y -= (cameraManager.convertTileSizeToPixelSize(0.15));
		double animationHeight_pixel = animation.getAnimationPixelHeight(zoomLevel);
		offSet.y -= animationHeight_pixel;
		int entityOffset_pixel = entityRenderService.getSpriteOverheadOffset(entity);
		offSet.y += entityOffset_pixel;
		// This centers the mark over wide creatures. Size 2 gives extraWidth 1, a shift of one
		// half tile. Size 1 gives 0 and no shift.
		double extraWidth = (entity.mapSpatialComponent.size.x - 1);
		if (extraWidth > 0) {
			offSet.x += extraWidth * cameraManager.halfTileSize;
		}

		Entity animationEntity = entityCreationService.animation(animation, null, position);
		animationEntity.mapSpatialComponent.overTop = true;
		animationEntity.imageRenderComponent.animationOffset.addMe(offSet);
		trackedEntitiesService.placeTrackedEntity(entity, animationEntity, true);
	}

	/**
	 * A positive IsPeaceful total means not aggressive, and entities without stats skip that
	 * check. Without a behavior component or behavior the answer is false. Only the "chase" state
	 * can be aggressive.
	 */
	private boolean isAggressive(Entity entity) {
		// Check if creature is peaceful
		StatsComponent statsComponent = entity.statsComponent;
		if (statsComponent != null) {
			double isPeaceful = entity.statsComponent.getTotalNoLoops(DefinedStatModifiers.IsPeaceful, 0);
			if (isPeaceful > 0) {
				return false;
			}
		}

		// Check if it has a behavior
		MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
		if (mapBehaviorComponent == null) {
			return false;
		}
		Behaviour behavior = mapBehaviorComponent.behavior;
		if (behavior == null) {
			return false;
		}

		String state = behavior.getCurrentState();
		if (StringUtils.isEqual(state, "chase")) {

			// Check if the creature should be aggro if it initially sees
			// another entity.
			BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
			if (behaviorData == null) {
				return true;
			}

			// A missing "aggressive" key falls back to -1. Only an explicit 0 makes a chasing
			// creature non-aggressive.
			int aggressive = mapBehaviorComponent.behaviorData.getInt("aggressive", -1);
			if (aggressive != 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Both setters do nothing for entities without a line-of-sight component.
	 */
	public void setAsAlreadyAlerted(Entity entity) {
		LineOfSightComponent lineOfSightComponent = entity.lineOfSightComponent;
		if (lineOfSightComponent == null) {
			return;
		}
		lineOfSightComponent.playerHasSeenAsAggro = true;
	}

	public void setNotAsAlreadyAlerted(Entity entity) {
		LineOfSightComponent lineOfSightComponent = entity.lineOfSightComponent;
		if (lineOfSightComponent == null) {
			return;
		}
		lineOfSightComponent.playerHasSeenAsAggro = false;
	}


}
