/*
 * Flags the shared dungeon render data for a ground redraw when the player's field of view
 * changes, the camera zooms, or the camera drifts far enough from where the ground was last
 * redrawn. Field-of-view and zoom events always request a redraw and set the edge buffer to 5.
 * Camera moves compare the current screen offset with the stored redraw position and request a
 * redraw, with a buffer of 10, once the distance passes the buffer minus 2.
 */
package dot.interaction.playerworld;

import dot.DungeonRenderSharedData;
import dot.GameContextService;
import dot.events.CameraMovedEvent;
import dot.events.CameraZoomedEvent;
import dot.events.PlayerFovUpdatedEvent;

import dalrovel.ISubscribes;
import dalrovel.camera.CameraManager;
import dalrovel.eventbus.EventBus;
import dalrovel.physics.Vector2D;

public class GroundFloorRedrawHandler implements ISubscribes {

	private static final long serialVersionUID = -4441256030235570272L;

	private final GameContextService service;
	
	public GroundFloorRedrawHandler(GameContextService service) {
		this.service = service;
	}

    @Override
	public void subscribe() {
    	EventBus.<CameraMovedEvent>subscribe(CameraMovedEvent.class, this::cameraMoved);
    	EventBus.<CameraZoomedEvent>subscribe(CameraZoomedEvent.class, this::cameraZoomed);
    	EventBus.<PlayerFovUpdatedEvent>subscribe(PlayerFovUpdatedEvent.class, this::playerFovUpdated);
    }
    
	public void playerFovUpdated(PlayerFovUpdatedEvent event) {
		DungeonRenderSharedData dungeonRenderSharedData = service.dungeonRenderSharedData;
		
		dungeonRenderSharedData.renderGroundRedrawRequested = true;
		dungeonRenderSharedData.groundEdgeBuffer = 5;
	}

	public void cameraZoomed(CameraZoomedEvent event) {
		DungeonRenderSharedData dungeonRenderSharedData = service.dungeonRenderSharedData;
		
		dungeonRenderSharedData.renderGroundRedrawRequested = true;
		dungeonRenderSharedData.groundEdgeBuffer = 5;
	}

    public void cameraMoved(CameraMovedEvent event) {
    	DungeonRenderSharedData dungeonRenderSharedData = service.dungeonRenderSharedData;
    	CameraManager cameraManager = service.cameraManager;
    	
    	// While a redraw is already pending, the move check is skipped, so the pending request and
    	// its buffer are left untouched.
    	if (dungeonRenderSharedData.renderGroundRedrawRequested) {
    		return;
    	}
    	
    	Vector2D lastFloorRedrawCameraPosition = dungeonRenderSharedData.lastGroundRedrawCameraPosition;
    	Vector2D currentPosition = cameraManager.getScreenOffset();
    	
    	double distance = lastFloorRedrawCameraPosition.lineDistanceTo(currentPosition);
    	
    	// With a buffer of 5 the allowed distance is 3, so a distance of 3.5 requests a redraw.
    	// With a buffer of 10 the allowed distance is 8.
    	int allowedDistance = dungeonRenderSharedData.groundEdgeBuffer - 2;
    	if (distance > allowedDistance) {
    		dungeonRenderSharedData.groundEdgeBuffer = 10;
    		dungeonRenderSharedData.renderGroundRedrawRequested = true;
    	}
    }
}
