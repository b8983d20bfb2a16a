/*
 * Teleports an entity to a random explored spot near it. A far ring is tried first, using
 * "minDistance1"/"maxDistance1" with defaults of 7 and 21. If that fails, a near ring is tried,
 * using "minDistance2"/"maxDistance2" with defaults of 3 and 8. For the player, the camera and
 * vision are then updated to match. Returns false only when neither ring yields a spot.
 */
package modules.core.immediateEffects;

import dot.EntityMovementService;
import dot.GameContextService;
import dot.camera.CameraSlideService;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.tilemap.TileMap;
import dot.visibility.PlayerVisionService;

import dalrovel.Params;
import dalrovel.camera.CameraManager;
import dalrovel.map.MapPosition;

public class RandomTeleport implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("RandomTeleport", this);
	}
	
	@Override
	public String getDescription(GameContextService gc, Params params) {
		return JavaScanner.M("Teleport to a random nearby location");
	}
	
	@Override
	public boolean execute(GameContextService gc, Entity entity, Params params) {
		TileMap map = gc.activeMap;
		EntityMovementService movementService = gc.movementService;
		CameraManager cameraManager = gc.cameraManager;
		PlayerVisionService visionService = gc.playerVisionService;
		CameraSlideService cameraSlideService = gc.cameraSlideService;
		
		int minDistance1 = params.getInt("minDistance1", 7);
		int maxDistance1 = params.getInt("maxDistance1", 21);
		MapPosition location = map.trySelectRandomNearbySpotExplored(entity.getMapPosition(), minDistance1, maxDistance1);
		
		if (location == null) {
			int minDistance2 = params.getInt("minDistance2", 3);
			int maxDistance2 = params.getInt("maxDistance2", 8);
			location = map.trySelectRandomNearbySpotExplored(entity.getMapPosition(), minDistance2, maxDistance2);
		}
		
		// When both searches return null, the entity stays where it is.
		if (location == null)
			return false;

		movementService.moveEntity(map, entity, location.x, location.y);
		
		if (entity.isPlayer()) {
			// These steps run after moveEntity, so the camera, field of view and visible entities
			// are all worked out from the new location.
			cameraManager.centerCamera(location.x, location.y);
			visionService.refreshFieldOfView();
			visionService.refreshVisibleEntities();
		}
		
		return true;

	}


}
