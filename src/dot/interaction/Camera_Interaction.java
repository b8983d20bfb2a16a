/*
 * Supplies two window-resize handlers as event consumers. The WindowResizedEvent handler recenters
 * the camera. The WindowResizedExecuteEvent handler flags the ground layer for redraw and
 * refreshes the player's visible entities. Each handler reads its services from the shared context
 * when it runs.
 */
package dot.interaction;

import dot.DungeonRenderSharedData;
import dot.GameContextService;
import dot.events.WindowResizedEvent;
import dot.interaction.refactored.WindowResizedExecuteEvent;
import dot.items.IConsumes;
import dot.visibility.PlayerVisionService;

import dalrovel.camera.CameraManager;

/**
 * Responds to window resize events by recentering the camera and requesting
 * a redraw of the ground and visible entities.
 */
public class Camera_Interaction {

	private final GameContextService service;


	// ===============================================
	// CONSTRUCTOR
	// ===============================================

	public Camera_Interaction(GameContextService service) {
		this.service = service;
	}

	// ===============================================
	// METHODS
	// ===============================================

	public IConsumes<WindowResizedEvent> windowResized() {
		return (event) -> {
			CameraManager cameraManager = this.service.cameraManager;
			cameraManager.recenterCamera();
		};
	}

	public IConsumes<WindowResizedExecuteEvent> windowResizedExecute() {
		return (event) -> {
			DungeonRenderSharedData dungeonRenderSharedData = this.service.dungeonRenderSharedData;
			PlayerVisionService playerVisionService = this.service.playerVisionService;

			dungeonRenderSharedData.renderGroundRedrawRequested = true;
			playerVisionService.refreshVisibleEntities();
		};
	}





}
