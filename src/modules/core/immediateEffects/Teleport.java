/*
 * Lets the source move to a tile of its choice. execute builds a tile-selection target, hands it
 * to the tile input request service together with a callback, and returns true at once. The move
 * itself happens later, in the callback, when a tile is picked. For the player, the camera and
 * field of view then follow.
 */
package modules.core.immediateEffects;

import dot.EntityMovementService;
import dot.GameContextService;
import dot.data.abilities.AbilityTargetType;
import dot.data.abilities.TileSelectionTarget;
import dot.data.abilities.targetting.AllowedTargets;
import dot.data.abilities.targetting.AoeTargeting;
import dot.data.abilities.targetting.shapes.SquareTargetShape;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.gui.tileselection.ITileSelectAction;
import dot.gui.tileselection.TileInputRequestService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.playerstate.PlayerStateService;
import dot.tilemap.TileMap;
import dot.visibility.PlayerVisionService;

import dalrovel.Params;
import dalrovel.camera.CameraManager;

public class Teleport implements ImmediateEffectFactory {
	
	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("Teleport", this);
	}

	@Override
	public boolean execute(GameContextService contextService, Entity source, Params tool) {
		TileMap map = contextService.activeMap;
		EntityMovementService movementService = contextService.movementService;
		CameraManager cameraManager = contextService.cameraManager;
		PlayerVisionService visionService = contextService.playerVisionService;
		PlayerStateService playerStateService = contextService.playerStateService;
		
		// maxDistance sets the size of the square selection area and defaults to 21 when the
		// params don't give it.
		int maxDistance = tool.getInt("maxDistance", 21); 
		TileInputRequestService tileInputRequestService = contextService.tileInputRequestService;
		// One rule set serves both the selection and the target areas: only empty, unblocked
		// tiles, never a creature or the player.
		AllowedTargets allowedTargets = new AllowedTargets();
		allowedTargets.allowCreature = false;
		allowedTargets.allowEmpty = true;
		allowedTargets.allowPlayer = false;
		allowedTargets.allowBlocked = false;
		
		AoeTargeting aoeTargeting = new AoeTargeting();
		// The target shape is 0 by 0 around the chosen tile, while the selection shape is
		// maxDistance by maxDistance.
		SquareTargetShape targetShape = new SquareTargetShape(0, 0, null);
		SquareTargetShape selectionShape = new SquareTargetShape(maxDistance, maxDistance, null);
		aoeTargeting.selectionAreaShape = selectionShape;
		aoeTargeting.selectionAreaAllowedTargets = allowedTargets;
		aoeTargeting.targetAreaShape = targetShape;
		aoeTargeting.targetAreaAllowedTargets = allowedTargets;
		
		TileSelectionTarget target = new TileSelectionTarget();
		target.type = AbilityTargetType.TileSelection;
		target.aoeTargeting = aoeTargeting;
		
		// The lambda captures this call's map, services and source, and runs only when the request
		// service invokes it with a position; its result argument is not used.
		ITileSelectAction selectAction = (position, result) -> {
			movementService.moveEntity(map, source, position.x, position.y);	
			// Only the player gets the camera recentred and vision refreshed, with the field of
			// view refreshed before the visible entities.
			if (source.isPlayer()) {
				cameraManager.centerCamera(position.x, position.y);  
				visionService.refreshFieldOfView();
				visionService.refreshVisibleEntities();
			}
		};

		tileInputRequestService.selectTile(selectAction, target, null);
		return true;
	}

	@Override
	public String getDescription(GameContextService contextService, Params tool) {
		return JavaScanner.M("Teleport to a selected nearby location");
	}
}
