/*
 * Moves the entity the effect runs on onto the current tile of another entity. That entity's id
 * comes from the source_entity_id param and is looked up in the entity manager. A missing id, or
 * an id that no longer resolves, is logged and returns true without moving. For the player,
 * pathing is cancelled and the camera recentred after the move.
 */
package modules.core.immediateEffects;

import dot.EntityMovementService;
import dot.GameContextService;
import dot.Logger;
import dot.deployment.localization.JavaScanner;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.camera.CameraManager;
import dalrovel.map.MapPosition;

public class TeleportToSource implements ImmediateEffectFactory {
	
	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("teleport_to_source", this);
	}

	@Override
	public boolean execute(GameContextService contextService, Entity source, Params tool) {
		EntityMovementService movementService = contextService.movementService;
		CameraManager cameraManager = contextService.cameraManager;
		TileMap activeMap = contextService.activeMap;
		
		// -1 marks "no id given", since getInt returns it when the key is absent.
		int sourceEntityId = tool.getInt("source_entity_id", -1);
		if (sourceEntityId == -1) {
			Logger.information("Failed to find source_entity_id, necessary for teleport_to_source ImmediateEffect.");
			return true;
		}
		
		Entity sourceEntity = EntityManager.instance.getEntity(sourceEntityId);
		if (sourceEntity == null) {
			Logger.information("Failed to find source entity, necessary for teleport_to_source ImmediateEffect.");
			return true;
		}
		
		// The destination is the other entity's position, read before the move and reused for the
		// camera.
		MapPosition sourceLocation = sourceEntity.getMapPosition();
		movementService.moveEntity(activeMap, source, sourceLocation.x, sourceLocation.y);
		if (source.isPlayer()) {
			movementService.cancelPlayerPathing();
			cameraManager.centerCamera(sourceLocation.x, sourceLocation.y);
		}
		return true;
	}

	@Override
	public String getDescription(GameContextService contextService, Params tool) {
		return JavaScanner.M("Teleport to source");
	}
}
