/*
 * Walks an NPC along a fixed path during a cutscene, acting once every 0.45 seconds of accumulated
 * delta. At each interval the walk ends if the path is exhausted or the NPC's tile is not visible
 * to the player. Otherwise a blocked door on the next step is opened and the step is retried at
 * the next interval, or the NPC moves to the step and the camera slides after it.
 */
package dot.combat;

import dot.EntityMovementService;
import dot.GameContextService;
import dot.camera.CameraSlideService;
import dot.engine.ITimerCommand;
import dot.engine.component.Entity;
import dot.fieldofview.FieldOfView;
import dot.services.door.DoorService;
import dot.tilemap.TileMap;

import dalrovel.map.MapPosition;
import dalrovel.pathfinding.Path;

public class NpcCutsceneMovementAnimation implements ITimerCommand {
	private final Path path;
	private final Entity entity;
	private final GameContextService service;
	boolean finished = false;
	double waited = 0.0d;
	int stepIndex = 0;
	
	public NpcCutsceneMovementAnimation(GameContextService service, Path path, Entity entity) {
		this.service = service;
		this.path = path;
		this.entity = entity;
		// Starting at 0.3 makes the first interval fire after 0.15 seconds instead of 0.45.
		waited = 0.3d;
	}

	@Override
	public boolean execute(double delta, Entity parent) {
		EntityMovementService movementService = service.movementService;
        DoorService doorService = service.doorService;
        TileMap activeMap = service.activeMap;
        FieldOfView playerFov = service.playerFov;
        CameraSlideService cameraSlideService = service.cameraSlideService;
        
		waited+=delta;
		if(waited < 0.45d) return false;
		waited = 0.0d;
		
		if(stepIndex >= path.steps.size()) {
			finished = true;
			return true;
		}
		
		MapPosition currentPosition = entity.getMapPosition();
		int xCurrent = currentPosition.x;
		int yCurrent = currentPosition.y;
		boolean isVisible = playerFov.isVisible(xCurrent, yCurrent);
		// The cutscene walk stops as soon as the NPC leaves the player's view.
		if(!isVisible) {
			finished = true;
			return true;
		}
		
		Path.Step step = path.steps.get(stepIndex);
		int x = step.getX();
		int y = step.getY();
		
		// Opening a door uses up the interval and stepIndex is not advanced, so the same step is
		// tried again next time.
		if(activeMap.isBlocked(x, y) && activeMap.isDoor(x, y)) {
			doorService.openDoor(x, y);
			return false;
		}
		
		boolean isFirstStep = stepIndex == 0;
		// The step at index 0 is only counted, not moved to, so the walk treats it as the tile the
		// NPC starts on.
		if(!isFirstStep) {
			movementService.moveEntity(activeMap, entity, x, y, false);
			cameraSlideService.slideCamera(x,y);
		}
		
		stepIndex++;
		
		return false;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

}
