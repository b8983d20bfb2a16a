package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.triggers.TriggerUtil;
import dot.mapgen3.Feature;
import dot.mapgen3.MapUtil;
import dot.services.placement.EntityPlacerService;
import dot.sound.SoundService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.map.MapPosition;

/**
 * Immediate effect registered as "BuildCampfire". It places a temporary campfire feature on the
 * tile south of the resolved target.
 */
public class BuildCampfire implements ImmediateEffectFactory {
	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("BuildCampfire", this);
	}

	// Build a campfire to the south of the target. 
	// Is a no-op if:
	// (a) The tile immediately south of the target is not walkable.
	// (b) There are two or more adjacent blocked tiles to the tile south of the target.
	// If no campfire is built because of (a) or (b), an error sound is played.
	@Override
	public boolean execute(GameContextService service, Entity entity, Params immediateEffectParams) {
		// Extract services.
		NotificationService notificationService = service.notificationService;
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		EntityCreationService entityCreationService = service.entityCreationService;
		SoundService soundService = service.soundService;
		TileMap activeMap = service.activeMap;

		Entity target = TriggerUtil.getTarget(service, entity, immediateEffectParams);

		// A missing target fails silently, with no message or sound.
		if (target == null) {
			return false;
		}

		// Build a campfire if possible.
		MapPosition position = target.getMapPosition();

		// All the checks below and the final placement use this single tile.
		MapPosition fireTile = position.shift(0, 1);

		// Failure shows an invalid-action message as well as the sound, and returns false.
		if (!activeMap.isWalkable(fireTile.x, fireTile.y)) {
			notificationService.addMessage(GameContextService.L("South tile must be empty to build a campfire."), NotificationType.InvalidAction);
			soundService.playSound("invalid_input");
			return false;
		}

		// Count the blocked tiles adjacent to the fire tile.
		int count = MapUtil.adjacentBlockedTiles(activeMap, fireTile.x, fireTile.y);

		// If there are two or more adjacent blockages, don't place the fire.
		if (count > 1) {
			// One blocked neighbour is allowed. For example, a count of 1 still builds, while a
			// count of 2 refuses.
			notificationService.addMessage(GameContextService.L("Campfires cannot be built next to an occupied tile."), NotificationType.InvalidAction);
			soundService.playSound("invalid_input");
			return false;
		}

		// Make the feature a campfire.
		Feature campfire = Feature.getSafe("campfire_temporary");

		// If the feature definition is missing, only an information log is written. The player
		// gets no message or sound, and false is returned.
		if (campfire == null) {
			Logger.information("Failed to find campfire feature.");
			return false;
		}

		// Create a feature of a campfire on this position.
		Entity campFireEntity = entityCreationService.feature(campfire, fireTile);

		// Place the entity.
		entityPlacerService.placeSimpleEntity(campFireEntity);

		return true;
	}

	@Override
	public String getDescription(GameContextService service, Params immediateEffectParams) {
		// This effect returns null instead of description text.
		return null;
	}
}
