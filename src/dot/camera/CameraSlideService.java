package dot.camera;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.TimerComponent;
import dot.services.placement.EntityPlacerService;

import dalrovel.ICommand;
import dalrovel.camera.CameraManager;
import dalrovel.map.MapPosition;

/**
 * Runs at most one camera slide at a time and holds the callbacks to run when it finishes.
 */
public class CameraSlideService
{
	private final CameraManager cameraManager;
	private final GameContextService service;
	private Entity cameraMoveEntity;
	private ICommand onComplete; // this is the last callback, NOT necessarily the last callback requested by the caller (callbacks are daisy-chained)
	private int slideGoalX;
	private int slideGoalY;
	private final Object slideLock = new Object();

	public CameraSlideService(GameContextService service)
	{
		this.cameraManager = service.cameraManager;
		this.service = service;
	}

	public void slideCamera(int tileX, int tileY) {
		// Uses a default speed of 2.0.
		slideCamera(tileX, tileY, 2.0);
	}

	public void cancel() {
		synchronized (slideLock) {
			EntityPlacerService entityPlacerService = service.entityPlacerService;

			if (this.cameraMoveEntity == null) {
				return;
			}

			entityPlacerService.removeEntity(this.cameraMoveEntity);
			this.cameraMoveEntity = null;
		}
	}

	public void slideCamera(int tileX, int tileY, double cameraSpeed)
	{
		EntityPlacerService entityPlacerService = service.entityPlacerService;

		// Java monitors are reentrant, so calling cancel while holding this lock doesn't block.
		synchronized (slideLock)
		{
			this.cancel();  // make sure we're not still executing a slide.
			this.slideGoalX = tileX;
			this.slideGoalY = tileY;

			var cameraMoveEntity = new Entity();
			var cameraCommand = new CameraSlideAnimation(tileX, tileY, cameraSpeed, this, cameraManager);
			cameraMoveEntity.timerComponent = new TimerComponent(cameraCommand, true);
			entityPlacerService.placeSimpleEntity(cameraMoveEntity, false);
			this.cameraMoveEntity = cameraMoveEntity;
		}
	}

	/**
	 * Returns null when no slide is running.
	 */
	public MapPosition getSlideGoal() {
		synchronized (slideLock) {
			if (this.cameraMoveEntity == null) {
				return null;
			}

			return new MapPosition(this.slideGoalX, this.slideGoalY);
		}
	}

	public boolean isSliding() {
		synchronized (slideLock) {
			if (this.cameraMoveEntity == null) {
				return false;
			}

			return true;
		}
	}

	/**
	 * Callbacks are chained in registration order and run once, on the next completed slide.
	 * Cancel leaves them in place, so they carry over to the following slide.
	 */
	public void onComplete(ICommand onComplete) {
		synchronized (slideLock) {
			if (this.onComplete == null) {
				this.onComplete = onComplete;
			}
			else {
				var previousCommand = this.onComplete;
				var newCommand = onComplete;
				this.onComplete = () -> {
					// get old, and nexts, and chain them.
					previousCommand.execute();
					newCommand.execute();
				};
			}
		}
	}

	/**
	 * Called by the animation once it reaches the goal. Callbacks run while the lock is held and
	 * after the slide entity is removed.
	 */
	public void animationComplete() {
		synchronized (slideLock) {
			var completed = this.onComplete;
			// Cleared so each callback runs only once.
			this.onComplete = null;
			this.cancel();
			if (completed != null) {
				completed.execute();
			}
		}
	}

}
