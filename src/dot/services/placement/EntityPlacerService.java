/*
 * Places entities on the active map and removes them from it, keeping the tile grids (occupied,
 * isBlocked, blocksVision, isTrap), the entity manager, map regions, player vision and render
 * groups consistent with each entity's presence. Placement validates the entity, refreshes its
 * stats, registers it and then writes its footprint into the map. Removal goes through a queue:
 * entities are flagged as removed first and are taken off the map when removeQueued drains the
 * queue. killEntity builds on both paths: it fades the creature out, removes it, leaves bones,
 * fires death events and may spawn an ethereal copy.
 */
package dot.services.placement;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.combat.AttackResult;
import dot.combat.FadeImageAnimation;
import dot.combat.FloatingTextAnimation;
import dot.combat.RefreshStatsService;
import dot.combat.ReverseFadeImageAnimation;
import dot.data.DefinedStatModifiers;
import dot.data.MapZone;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.EventReferenceComponent;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.TimerComponent;
import dot.engine.component.TrapComponent;
import dot.events.EntityDiedEvent;
import dot.events.PlayerDiedEvent;
import dot.events.PlayerKilledEntityEvent;
import dot.events.PlayerWatchedEntityDieEvent;
import dot.fieldofview.FieldOfView;
import dot.gui.EntityRenderGroupingService;
import dot.interaction.notification.NotificationService;
import dot.mapregion.MapRegionService;
import dot.render.TextRenderer;
import dot.services.tileSelection.TileSelectionService;
import dot.services.trackedentities.TrackedEntitiesService;
import dot.tilemap.TileMap;
import dot.visibility.PlayerVisionService;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.AnimationHandler;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.List;

public class EntityPlacerService {

	/**
	 * Shared game context; every method reads the active map, current zone and collaborating
	 * services from it at call time, not at construction.
	 */
	private GameContextService service;
	/**
	 * Entities already flagged isRemoved but not yet taken off the map; filled by
	 * queueRemoveEntity and emptied by removeQueued.
	 */
	private ArrayList<Entity> toRemove;

	public EntityPlacerService(GameContextService service) {
		this.service = service;
		this.toRemove = new ArrayList<>();
	}

	/**
	 * Marks the trap as sprung and, if the feature has an open state image, shows
	 * that image instead of the animation.
	 */
	public void deactivateTrap(Entity entity) {
		// Only the trap's top-left tile is cleared in isTrap, whatever the entity's size.
		var activeMap = service.activeMap;

		TrapComponent trapComponent = entity.trapComponent;
		if (trapComponent != null) {
			trapComponent.isSprung = true;
			var position = entity.getMapPosition();
			activeMap.isTrap[position.x][position.y] = false;
		}

		var featureComponent = entity.featureComponent;
		if (featureComponent != null && featureComponent.feature.openStateImage != null) {
			// Swaps the running animation for a static open image drawn at z-index 1; nulling
			// animationRenderComponent stops the animation from drawing over it.
			entity.imageRenderComponent.setImage(featureComponent.feature.openStateImage);
			entity.imageRenderComponent.zindex = 1;
			entity.animationRenderComponent = null;
		}
	}

	public void killEntity(Entity entity, Entity attacker, AttackResult killingAttack) {
		killEntity(entity, attacker, killingAttack, null);
	}

	public void killEntity(Entity entity, Entity attacker) {
		killEntity(entity, attacker, null, null);
	}
	
	public void killEntity(Entity entity, Entity attacker, LocalizableText killedBy) {
		killEntity(entity, attacker, null, killedBy);
	}

	/**
	 * Order matters: the fade copy is built from the entity's render and spatial components before
	 * removal, and bones are placed only after the footprint has been freed. A second call for an
	 * already removed entity still logs and records it in the zone, then stops before any map
	 * changes or events.
	 */
	public void killEntity(Entity entity, Entity attacker, AttackResult killingAttack, LocalizableText killedBy) {
		var currentZone = service.currentZone;
		if (entity == null) {
			Logger.warning("No entity to kill.");
			return;
		}

		if (currentZone != null) {
			// Recorded before the isRemoved check, so a repeated kill adds the entity to
			// killedEntities again.
			currentZone.killedEntities.add(entity);
		}

		// The killedBy text takes precedence over the attacker when the message is printed, and
		// the same precedence is used for PlayerDiedEvent below.
		if (killedBy != null) {
			System.out.println(entity + " killed by " + killedBy + ".");

		} else if (attacker != null) {
			System.out.println(entity + " killed by " + attacker + ".");

		} else {
			System.out.println(entity + " killed.");
		}

		if (entity.isRemoved) {
			Logger.warning("Trying to kill removed entity '" + entity + "'.");
			return;
		}
		// Only features are cleared here; creatures release their occupied tiles through
		// removeEntity.
		var clearTiles = shouldClearTiles(entity);
		if (clearTiles) {
			clearTiles(entity);
		}

		// Only monsters and the player get a fade-out copy; features and other entities vanish at
		// once.
		if (entity.monsterComponent != null || entity.isPlayer()) {
			animateFade(entity);
		}

		// Removes immediately instead of waiting for the next queue drain, so bones and events see
		// the tiles already released.
		removeEntity(entity);
		handleBones(entity);
		EventBus.fire(new EntityDiedEvent(entity, attacker));

		if (attacker != null && attacker.isPlayer()) {
			EventBus.fire(new PlayerKilledEntityEvent(entity, attacker, killingAttack));
		}

		if (entity.isPlayer()) {
			// The isDead guard keeps PlayerDiedEvent from firing twice; returning here also means
			// the player never reaches the reanimate step.
			if (entity.playerComponent.isDead) {
				return;
			}
			entity.playerComponent.isDead = true;

			if (killedBy != null) {
				EventBus.fire(new PlayerDiedEvent(killedBy));
				
			} else if (attacker != null) {
				EventBus.fire(new PlayerDiedEvent(attacker.getNameText()));
				
			} else {
				EventBus.fire(new PlayerDiedEvent(LocalizableText.T("Unknown")));
			}
			return;
		}

		if (entity.mapBehaviorComponent != null) {
			// nearbyFlag gates both this event and the reanimate messages, so deaths away from the
			// player stay silent.
			if (entity.mapBehaviorComponent.nearbyFlag) {
				EventBus.fire(new PlayerWatchedEntityDieEvent(entity, attacker));
			}
		}

		handleReanimate(entity);
	}

	/**
	 * When the entity has no image component no copy is made and nothing is placed.
	 */
	public void animateFade(Entity entity) {
		var newEntity = createFadeOutEntity(entity);
		if (newEntity != null) {
			placeSimpleEntity(newEntity);
		}
	}

	/**
	 * Reanimation needs a stats component, a monster component and a positive Reanimate total; for
	 * example a total of 0 or below returns at once. A spawn tile must also be found in an area
	 * built from the corpse position with createArea(7, 7), and Utils.roll(0.65) must succeed.
	 */
	private void handleReanimate(Entity entity) {
		TileSelectionService tileSelectionService = service.tileSelectionService;
		NotificationService notificationService = service.notificationService;

		if (entity.statsComponent == null) {
			return;
		}

		if (entity.monsterComponent == null) {
			return;
		}

		double reanimate = entity.statsComponent.getTotal(DefinedStatModifiers.Reanimate);

		if (reanimate <= 0) {
			return;
		}

		var area = new MapPosition(entity.mapSpatialComponent.position).createArea(7, 7);

		var newPosition = tileSelectionService.selectSpawnTile(service.activeMap, area);
		if (newPosition == null) {
			return;
		}

		var mapBehaviorComponent = entity.mapBehaviorComponent;
		boolean doMessage = mapBehaviorComponent != null && mapBehaviorComponent.nearbyFlag;

		// The tile is chosen before the roll, so a failed roll still reports failure only when a
		// tile was available.
		if (!Utils.roll(0.65)) {
			if (doMessage) {
				var text = GameContextService.L("%1$s fails to reanimate.", GameContextService.LocalizationDescription.__description__(
						"%1$s is the name of the creature, e.g. \"Gremlin Grunt\"."),
						entity.getMonsterNameText(false));
				notificationService.addMessage(text);
			}
			return;
		}

		if (doMessage) {
			var text = GameContextService.L("%1$s reincarnates in ethereal form!",  GameContextService.LocalizationDescription.__description__(
					"%1$s is the name of the creature, e.g. \"Gremlin Grunt\"."), 
					entity.getMonsterNameText(false));
			
			notificationService.addMessage(text);
		}

		createEtherealEnemy(entity, newPosition);
	}

	/**
	 * Spawns a fresh monster of the same type at the chosen tile and gives it the "ethereal"
	 * status effect, applied with the new monster as both source and target.
	 */
	private void createEtherealEnemy(Entity entity, MapPosition newPosition) {
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		EntityCreationService entityCreationService = service.entityCreationService;

		var monster = entity.monsterComponent.monster;

		var newGuy = entityCreationService.monster(monster, newPosition, null);
		var statusEffect = StatusEffectBank.instance.getSafe("ethereal");

		service.statusEffectsService.applyEffectsFromDefinition(newGuy, newGuy, statusEffect);

		newGuy.mapSpatialComponent.isStealth = true;
		// Caps opacity at 0.6 while keeping any lower value: a corpse at alpha 1.0 yields 0.6, one
		// at 0.4 yields 0.4.
		newGuy.imageRenderComponent.alpha = Math.min(entity.imageRenderComponent.alpha, 0.6f);
		// The spatial stealth flag is set while the IsStealth stat base is reset to 0.
		newGuy.statsComponent.get(DefinedStatModifiers.IsStealth).base = 0;
		entityPlacerService.placeSimpleEntity(newGuy);
	}

	public void animateFadeIn(Entity entity) {
		var e = createTemporaryFadeInRenderEntity(entity);
		placeSimpleEntity(e);
	}

	/**
	 * Sets the real entity's alpha to 0 and hands its image, animation and spatial components to a
	 * timer-only entity; the ReverseFadeImageAnimation runs over 1000 and the timer cannot be sped
	 * up.
	 */
	private Entity createTemporaryFadeInRenderEntity(Entity entity) {
		entity.imageRenderComponent.alpha = 0;

		var newEntity = new Entity();
		var countdown = new ReverseFadeImageAnimation(1000);
		newEntity.timerComponent = new TimerComponent(countdown, true);
		newEntity.timerComponent.preventSpeedUp = true;
		// These are shared references, not copies, so the animation changes the alpha the real
		// entity is drawn with.
		newEntity.mapSpatialComponent = entity.mapSpatialComponent;
		newEntity.imageRenderComponent = entity.imageRenderComponent;
		newEntity.animationRenderComponent = entity.animationRenderComponent;
		return newEntity;
	}

	/**
	 * Create a temporary entity for the renderer to render.
	 * 
	 * @param entity the creature to fade out.
	 * @return the fading entity.
	 */
	private Entity createFadeOutEntity(Entity entity) {
		var icr = entity.imageRenderComponent;
		if (icr == null) {
			return null;
		}

		var newEntity = new Entity();
		// Fading starts from the current opacity capped at 1: alpha 0.5 fades from 0.5, alpha 1.2
		// fades from 1.
		float start = Math.min(1, icr.alpha);
		var countdown = new FadeImageAnimation(start, 1000);
		newEntity.timerComponent = new TimerComponent(countdown, true);
		newEntity.timerComponent.preventSpeedUp = true;
		// The copy shares the dying entity's components, so it keeps drawing at the same spot
		// after the entity itself has been removed.
		newEntity.imageRenderComponent = icr;
		newEntity.animationRenderComponent = entity.animationRenderComponent;
		newEntity.mapSpatialComponent = entity.mapSpatialComponent;
		return newEntity;
	}

	/**
	 * Frees every tile under the entity's map footprint and recomputes isBlocked from the floor:
	 * tiles with either water floor style stay blocked, all others become passable. No clamping is
	 * done, so the footprint must lie inside the map.
	 */
	private void clearTiles(Entity entity) {
		var position = entity.getMapPosition();

		var caveWaterFloorStyle = (byte) 6;
		var lakeWaterFloorStyle = (byte) 10;

		var map = service.activeMap;

		for (int x = 0; x < entity.getMapSize().width; x++) {
			for (int y = 0; y < entity.getMapSize().height; y++) {
				map.occupied[position.x + x][position.y + y] = null;
				var floorStyle = map.floorStyle[position.x + x][position.y + y];

				if (floorStyle == lakeWaterFloorStyle || floorStyle == caveWaterFloorStyle) {
					map.isBlocked[position.x + x][position.y + y] = true;

				} else {
					map.isBlocked[position.x + x][position.y + y] = false;
				}
			}
		}
	}

	/**
	 * Clear the tiles for the creature, when creatures that die have no Bones, or
	 * if the bones do not need to block tiles.
	 * 
	 * @param entity the dying entity.
	 * @return true, if the creature's tiles should be cleared.
	 */
	private boolean shouldClearTiles(Entity entity) {
		// Non-features always return false, so killEntity never calls clearTiles for creatures.
		if (entity.featureComponent == null) {
			return false;
		}

		if (entity.lifeComponent == null) {
			return true;
		}

		if (entity.lifeComponent.bones == null) {
			return true;
		}

		if (entity.lifeComponent.bones.blockTiles) {
			return false;
		}

		return true;
	}

	/**
	 * Leaves a bones feature at the entity's top-left tile, except in the overworld, when the
	 * entity has no bones, or when that tile is blocked. A linked event reference is copied onto
	 * the bones so it stays attached after death.
	 */
	private void handleBones(Entity entity) {
		EntityCreationService entityCreationService = service.entityCreationService;
		MapRegionService mapRegionService = service.mapRegionService;
		PlayerVisionService playerVisionService = service.playerVisionService;
		FieldOfView playerFov = service.playerFov;

		if (service.isOverworld) {
			return;
		}
		
		if (entity.lifeComponent == null) {
			return;
		}

		if (entity.lifeComponent.bones == null) {
			return;
		}

		var bones = entity.lifeComponent.bones;

		var position = entity.getMapPosition();

		var map = service.activeMap;
		if (map.isBlocked(position.x, position.y)) {
			return;
		}

		var bonesEntity = entityCreationService.feature(bones, position);

		if (entity.eventReferenceComponent != null) {
			bonesEntity.eventReferenceComponent = new EventReferenceComponent(
					entity.eventReferenceComponent.eventReference);
		}

		placeSimpleEntity(bonesEntity);
	}

	/**
	 * Counterpart of addUnloadedEntity for zones that are not active: it edits the zone's own map
	 * and entity list and skips the active-map services.
	 */
	public void removeUnloadedEntity(Entity entity, MapZone zone) {
		if (entity == null) {
			return;
		}

		entity.isRemoved = true;
		zone.entities.remove(entity);

		if (entity.mapSpatialComponent == null) {
			return;
		}

		var topLeft = entity.getMapPosition();
		var size = entity.getMapSize();

		var map = zone.map;
		var occupied = map.occupied;
		// The footprint is clamped to the map: top-left (-1, 2) with size 3x2 on a 10x10 map
		// clears x 0..1 and y 2..3.
		int beginX = Math.max(topLeft.x, 0);
		int beginY = Math.max(topLeft.y, 0);
		int endX = Math.min(topLeft.x + size.width, map.width);
		int endY = Math.min(topLeft.y + size.height, map.height);

		for (int x = beginX; x < endX; x++) {
			for (int y = beginY; y < endY; y++) {

				// Only cells still pointing at this entity are cleared, so a creature that has
				// since taken the tile keeps it.
				if (occupied[x][y] == entity) {
					occupied[x][y] = null;
				}
			}
		}
	}

	/**
	 * Null and already removed entities are rejected with a warning; otherwise the entity is
	 * flagged removed at once, so later queue calls for it are refused while its map data stays
	 * until removeQueued runs.
	 */
	public void queueRemoveEntity(Entity entity) {
		var entityHoverService = service.entityHoverService;

		if (entity == null) {
			Logger.warning("No entity to queue for removal.");
			return;
		}

		if (entity.isRemoved) {
			Logger.warning("Trying to queue for removal already removed entity '" + entity + "'.");
			return;
		}
		entity.isRemoved = true;

		if (entityHoverService.hoverEntity == entity) {
			entityHoverService.clearHoverEntity();
		}

		toRemove.add(entity);
	}

	/**
	 * The second removeQueued drains anything queued during the first pass; when the queue is
	 * already empty it does nothing.
	 */
	public void removeEntity(Entity entity) {
		queueRemoveEntity(entity);
		removeQueued();
		removeQueued();
	}

	/**
	 * Same checks as queueRemoveEntity but takes the entity off the map at once; used for
	 * equipment animations and tracking entities that are removed during another entity's removal.
	 */
	private void removeEntityNoQueue(Entity entity) {
		var entityHoverService = service.entityHoverService;

		if (entity == null) {
			Logger.warning("No entity to remove.");
			return;
		}

		if (entity.isRemoved) {
			Logger.warning("Trying to remove already removed entity '" + entity + "'.");
			return;
		}
		entity.isRemoved = true;

		if (entityHoverService.hoverEntity == entity) {
			entityHoverService.clearHoverEntity();
		}

		removeFromMap(entity);
	}

	public void removeQueued() {
		// The copy is iterated because the queue is cleared first; entities queued during this
		// loop stay for the next call.
		var clone = new ArrayList<>(toRemove);
		toRemove.clear();

		for (var entity : clone) {
			removeFromMap(entity);
		}
	}

	private void markDead(Entity entity) {
		entity.isRemoved = true;

		if (entity.lifeComponent != null) {
			entity.lifeComponent.setLife(0);
		}
	}

	/**
	 * Does not check isRemoved, since queued entities already carry the flag; callers are expected
	 * to guard against repeats.
	 */
	public void removeFromMap(Entity entity) {
		var map = service.activeMap;
		var zone = service.currentZone;
		var entityRenderGroupingService = service.entityRenderGroupingService;
		var mapRegionService = service.mapRegionService;
		var playerVisionService = service.playerVisionService;

		if (entity == null) {
			Logger.warning("No entity to remove from the map.");
			return;
		}
		// Unregistered from the entity manager before the spatial check, so entities without a map
		// position are still dropped from it.
		EntityManager.instance.removeEntityNoKill(entity);

		if (entity.mapSpatialComponent == null) {
			return;
		}

		mapRegionService.removeEntity(entity);
		playerVisionService.visibleEntities.remove(entity);
		entityRenderGroupingService.remove(entity);

		if (zone != null) {
			zone.entities.remove(entity);
		}

		// Attached equipment animations and tracking entities are removed with their owner so no
		// orphans stay on the map.
		removeEquipmentAnimations(entity);
		removeTrackedEntities(entity);

		removeStatusEffectDependencies(entity);

		if (map == null) {
			return;
		}

		var position = entity.getPosition();
		var size = entity.getSize();

		if (position == null || size == null) {
			Logger.warning("Entity '" + entity + "' without defined position and size.");
			return;
		}

		// Floating text with its animation timer is exempt from the bounds check below and may sit
		// partly or wholly off the map.
		boolean isFloatingText = entity.customRendererComponent != null
				&& entity.customRendererComponent.renderer instanceof TextRenderer
				&& entity.timerComponent != null && entity.timerComponent.command instanceof FloatingTextAnimation;

		if (!map.isInBoundsAny(position, size) && !isFloatingText) {
			Logger.warning("Entity '" + entity + "' (" + position + ", " + size + ") out of bounds.");
			return;
		}

		var topLeft = entity.getMapPosition();
		var mapSize = entity.getMapSize();

		// Clamped the same way as in removeUnloadedEntity, and only cells still pointing at this
		// entity are freed.
		int xBegin = Math.max(topLeft.x, 0);
		int yBegin = Math.max(topLeft.y, 0);
		int xEnd = Math.min(topLeft.x + mapSize.width, map.width);
		int yEnd = Math.min(topLeft.y + mapSize.height, map.height);

		for (int x = xBegin; x < xEnd; x++) {
			for (int y = yBegin; y < yEnd; y++) {

				if (map.occupied[x][y] == entity) {
					map.occupied[x][y] = null;
				}
			}
		}

		clearFeatureSpace(entity);
	}

	private void removeStatusEffectDependencies(Entity entity) {
		var statusEffectsService = service.statusEffectsService;
		statusEffectsService.removeStatusEffectDependencies(entity);
	}

	/**
	 * Unblocks tiles and vision over the feature's width and height, but only for tile-blocking
	 * features while an active map exists.
	 */
	private void clearFeatureSpace(Entity entity) {
		if (entity.featureComponent == null) {
			return;
		}

		var feature = entity.featureComponent.feature;
		if (!feature.blockTiles) {
			return;
		}

		var activeMap = service.activeMap;
		if (activeMap == null) {
			return;
		}

		var position = entity.getMapPosition();
		int xMax = position.x + feature.width;
		int yMax = position.y + feature.height;

		for (int xAt = position.x; xAt < xMax; xAt++) {
			for (int yAt = position.y; yAt < yMax; yAt++) {
				activeMap.isBlocked[xAt][yAt] = false;
				activeMap.blocksVision[xAt][yAt] = false;
			}
		}
	}

	/**
	 * Chooses visibility from whether the player can currently see the entity; that value becomes
	 * makeImmediatelyVisible.
	 */
	public boolean placeSimpleEntity(Entity entity) {
		PlayerVisionService playerVisionService = service.playerVisionService;

		if (entity == null) {
			Logger.warning("No entity to place.");
			return false;
		}

		boolean isVisible = playerVisionService.isEntityVisibleToPlayer(entity);

		var result = placeSimpleEntity(entity, isVisible);

		return result;
	}

	/**
	 * Places every entity without adding it to player vision or render groups.
	 */
	public void placeEntities(ArrayList<Entity> entities) {
		for (var entity : entities) {
			placeSimpleEntity(entity, false);
		}
	}

	/**
	 * Places the entity on the active map.
	 * 
	 * @param entity the entity to place.
	 * @param makeImmediatelyVisible whether to add it to the player's vision and
	 *                               render groups right away.
	 * @return true if the entity was placed, false if it was null, there was no
	 *         active map, or its position was missing or out of bounds.
	 */
	public boolean placeSimpleEntity(Entity entity, boolean makeImmediatelyVisible) {
		EntityRenderGroupingService entityRenderGroupingService = service.entityRenderGroupingService;
		MapRegionService mapRegionService = service.mapRegionService;
		PlayerVisionService playerVisionService = service.playerVisionService;
		RefreshStatsService refreshStatsService = service.refreshStatsService;
		TileMap activeMap = service.activeMap;

		if (entity == null) {
			Logger.warning("Attempt to spawn a null entity.");
			return false;
		}

		if (activeMap == null) {
			Logger.warning("Attempt to spawn an entity '" + entity + "' without an active map.");
			return false;
		}

		// Entities without a spatial component skip position checks and can still be placed.
		if (entity.mapSpatialComponent != null) {
			var position = entity.getPosition();
			var size = entity.getSize();

			if (position == null || size == null) {
				Logger.warning("Attempt to spawn an entity '" + entity + "' without defined position and size.");
				return false;
			}

			// isInBoundsAny accepts footprints that only partly overlap the map; later tile writes
			// clamp or use the top-left tile.
			if (!activeMap.isInBoundsAny(position, size)) {
				Logger.warning(
						"Attempt to spawn an entity '" + entity + "' (" + position + ", " + size + ") out of bounds.");
				return false;
			}
		}

		// Cleared before anything else, so refreshEquipmentAnimations at the end does not reject
		// the entity as removed.
		entity.isRemoved = false;

		if (entity.isPlayer()) {
			// Player passives are refreshed before the general stat refresh.
			refreshStatsService.refreshPlayerPassives(entity);
		}
		refreshStatsService.refreshStats(entity);

		EntityManager.instance.addEntity(entity);

		mapRegionService.addEntity(entity);

		// Footprint writes run in this order: occupancy, then wall clearing, then blocking, then
		// the trap flag.
		placeEntityHandleOccupiedTile(entity);

		placeEntityHandleFeatureClearWalls(entity);

		placeEntityHandleFeatureBlockTiles(entity);

		placeEntityHandleTrap(entity);

		if (makeImmediatelyVisible) {
			playerVisionService.add(entity);
			entityRenderGroupingService.add(entity);
		}

		// Runs last, once the entity is registered and not flagged as removed.
		refreshEquipmentAnimations(entity);

		return true;
	}

	/**
	 * Existing animation entities are removed first, so repeated calls never stack duplicates; in
	 * the overworld or with no equipment animations the entity ends up with none.
	 */
	public void refreshEquipmentAnimations(Entity entity) {
		EntityCreationService entityCreationService = service.entityCreationService;
		TrackedEntitiesService trackedEntitiesService = service.trackedEntitiesService;

		if (entity == null) {
			Logger.warning("No entity to refresh equipment animations for.");
			return;
		}

		if (entity.isRemoved) {
			Logger.warning("Trying to refresh equipment animations for removed entity '" + entity + "'.");
			return;
		}

		var spriteDirectionComponent = entity.spriteDirectionComponent;
		if (spriteDirectionComponent == null) {
			return;
		}

		removeEquipmentAnimations(entity);

		var equipmentAnimations = spriteDirectionComponent.equipmentAnimations;
		if (equipmentAnimations == null) {
			return;
		}

		if (service.isOverworld) {
			return;
		}

		var entityPosition = entity.getPosition();

		for (var context : equipmentAnimations) {

			var direction = AnimationHandler.AnimationType.Left;
			var animation = context.left;
			// One animation per equipment entry, facing right when lastDirectionRight is set and
			// left otherwise.
			if (spriteDirectionComponent.lastDirectionRight) {
				direction = AnimationHandler.AnimationType.Right;
				animation = context.right;
			}

			Entity animationEntity = entityCreationService.animation(animation, direction, null, entityPosition);
			trackedEntitiesService.placeTrackedEntity(entity, animationEntity, true);

			if (entity.spriteDirectionComponent.placedEquipmentAnimationEntityIds == null) {
				entity.spriteDirectionComponent.placedEquipmentAnimationEntityIds = new ArrayList<>();
			}

			// Ids are stored instead of references; removeEquipmentAnimations resolves them later
			// through the entity manager.
			entity.spriteDirectionComponent.placedEquipmentAnimationEntityIds.add(animationEntity.Id);
		}
	}

	private void removeEquipmentAnimations(Entity entity) {
		var spriteDirectionComponent = entity.spriteDirectionComponent;
		if (spriteDirectionComponent == null) {
			return;
		}

		var existingIds = spriteDirectionComponent.placedEquipmentAnimationEntityIds;
		if (existingIds == null) {
			return;
		}

		MapSpatialComponent mapSpatialComponent = entity.mapSpatialComponent;
		ArrayList<Entity> trackingEntities = null;
		if (mapSpatialComponent != null) {
			trackingEntities = mapSpatialComponent.trackingEntities;
		}

		for (var existingId : existingIds) {
			var existingAnimationEntity = EntityManager.instance.getEntity(existingId);

			// Ids whose entity no longer exists are skipped.
			if (existingAnimationEntity == null) {
				continue;
			}

			removeEntityNoQueue(existingAnimationEntity);

			if (trackingEntities != null) {
				trackingEntities.remove(existingAnimationEntity);
			}
		}

		// Nulled so a later refresh starts from an empty list.
		entity.spriteDirectionComponent.placedEquipmentAnimationEntityIds = null;
	}

	/**
	 * Removes every tracking entity not already removed, then drops the list; each removal goes
	 * through removeFromMap, so their own trackers are removed as well.
	 */
	private void removeTrackedEntities(Entity entity) {
		var spatial = entity.mapSpatialComponent;

		if (spatial == null) {
			return;
		}

		var trackingEntities = spatial.trackingEntities;
		if (trackingEntities == null) {
			return;
		}

		for (var trackingEntity : trackingEntities) {
			if (trackingEntity.isRemoved) {
				continue;
			}

			removeEntityNoQueue(trackingEntity);
		}

		spatial.trackingEntities = null;
	}

	private void placeEntityHandleTrap(Entity entity) {
		var trapComponent = entity.trapComponent;
		if (trapComponent == null) {
			return;
		}

		var map = service.activeMap;

		var position = entity.getMapPosition();

		// Only the top-left tile is flagged: true while the trap is armed, false once it has
		// sprung.
		if (entity.trapComponent.isSprung) {
			map.isTrap[position.x][position.y] = false;

		} else {
			map.isTrap[position.x][position.y] = true;
		}
	}

	private void placeEntityHandleFeatureBlockTiles(Entity entity) {
		var map = service.activeMap;

		var featureComponent = entity.featureComponent;
		if (featureComponent == null) {
			return;
		}

		var position = entity.getMapPosition();
		var feature = featureComponent.feature;

		if (!feature.blockTiles) {
			return;
		}

		var doorComponent = entity.doorComponent;
		// An open door does not block its tiles when it is placed.
		if (doorComponent != null && doorComponent.isOpen) {
			return;
		}

		map.setBlocked(position.x, position.y, feature.width, feature.height);
	}

	private void placeEntityHandleFeatureClearWalls(Entity entity) {
		var featureComponent = entity.featureComponent;
		if (featureComponent == null) {
			return;
		}

		var map = service.activeMap;

		var position = entity.getMapPosition();
		var feature = featureComponent.feature;
		if (!feature.clearWalls) {
			return;
		}

		map.clearWalls(position.x, position.y, feature.width, feature.height);
	}

	/**
	 * Only monsters above ground claim tiles in occupied. Only the top-left corner is
	 * bounds-checked and the far edges are clamped: position (8, 8), size 3x3 on a 10-wide,
	 * 10-high map fills x 8..9, y 8..9.
	 */
	private void placeEntityHandleOccupiedTile(Entity entity) {
		var map = service.activeMap;

		var monster = entity.monsterComponent;
		if (monster == null) {
			return;
		}

		var spatial = entity.mapSpatialComponent;

		if (spatial == null) {
			return;
		}

		if (spatial.isUnderGround) {
			return;
		}

		var position = entity.getMapPosition();
		var size = entity.getMapSize();

		if (position == null || size == null) {
			Logger.warning("Occupying creature '" + entity + "' without defined position and size.");
			return;
		}

		if (!map.isInBounds(position)) {
			Logger.warning("Occupying creature '" + entity + "' (" + position + ", " + size + ") out of bounds.");
			return;
		}

		int lastX = Math.min(position.x + size.width, map.width);
		int lastY = Math.min(position.y + size.height, map.height);

		for (int x = position.x; x < lastX; x++) {
			for (int y = position.y; y < lastY; y++) {
				map.occupied[x][y] = entity;
			}
		}
	}

	/**
	 * Removes every entity at the tile that is neither a monster nor a player, so features and
	 * other objects there go too.
	 */
	public void removeBloodAndBones(int x, int y) {
		var mapRegionService = service.mapRegionService;
		var nearby = mapRegionService.getEntitiesAtPosition(new MapPosition(x, y));

		for (var item : nearby) {
			if (item.monsterComponent != null || item.playerComponent != null) {
				continue;
			}

			removeEntity(item);
		}
	}

	/**
	 * Only flags the entity as present and adds it to the zone list; map tiles and services are
	 * left unchanged.
	 */
	public void addUnloadedEntity(Entity entity, MapZone zone) {
		entity.isRemoved = false;
		zone.entities.add(entity);
	}

	/**
	 * Unknown ids are ignored silently.
	 */
	public void removeEntity(int entityId) {
		var entity = EntityManager.instance.getEntity(entityId);
		if (entity == null) {
			return;
		}
		removeEntity(entity);
	}

	/**
	 * Removal comes first, so the new entity can claim tiles the old one occupied.
	 */
	public void replaceEntity(Entity entityCompare, Entity newEntity) {
		removeEntity(entityCompare);
		placeSimpleEntity(newEntity);
	}

	/**
	 * Queues all entities, then drains the queue once, so the batch leaves the map together.
	 */
	public void removeEntities(List<Entity> entities) {
		for (var entity : entities) {
			queueRemoveEntity(entity);
		}
		removeQueued();
	}

}
