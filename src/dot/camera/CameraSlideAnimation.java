package dot.camera;

import dot.engine.ITimerCommand;
import dot.engine.component.Entity;
import dot.events.CameraMovedEvent;

import dalrovel.camera.CameraManager;
import dalrovel.eventbus.EventBus;

/**
 * Per-tick command that eases the camera centre toward a tile and reports completion to its
 * CameraSlideService.
 */
public class CameraSlideAnimation implements ITimerCommand
{
	private final CameraSlideService cameraSlideService;
	private final CameraManager cameraManager;
	private final int tileX;
	private final int tileY;
	private final double cameraSpeed;

	public CameraSlideAnimation(int tileX, int tileY, double cameraSpeed, CameraSlideService cameraSlideService, CameraManager cameraManager)
	{
		this.tileX = tileX;
		this.tileY = tileY;
		this.cameraSpeed = cameraSpeed;
		this.cameraSlideService = cameraSlideService;
		this.cameraManager = cameraManager;
	}

	@Override
	public boolean execute(double delta, Entity parent)
	{
		// Starts from the camera's last centre, so a slide continues from wherever the camera
		// currently is.
		var x = cameraManager.lastCenterX;
		var y = cameraManager.lastCenterY;

		double snapDistance = 0.05;
		double smoothingAmount = 2; // how "linear" the movement is.

// Account for the X delta, reducing the effect of smoothing (so small differences can  be overcome)
		var distanceX = Math.abs(tileX - x);
		var distanceXSmoothed = (distanceX) + smoothingAmount;  // this will give us a somewhat exponential movement - the closer to the goal, the slower we travel (reducing the effect of smoothingAmount).
		// Adding smoothingAmount keeps a minimum step, so the last step reaches the goal instead
		// of shrinking forever. With delta 0.016 and speed 2, a distance of 0.01 still gives a
		// shift of about 0.064, which is then clamped to 0.01.
		var shiftAmountX = delta * distanceXSmoothed * cameraSpeed;
		// Clamping stops the camera from overshooting the goal.
		if (shiftAmountX > distanceX)
		{
			shiftAmountX = distanceX;
		}
		if (x < tileX)
		{
			x += shiftAmountX;
		} else if (x > tileX)
		{
			x -= shiftAmountX;
		}

// account for the Y delta
		var distanceY = Math.abs(tileY - y);
		// calculate this based on delta (elapsed time) * goal distance * camera speed, plus smoothingAmount
		var distanceYSmoothed = (distanceY / 2) + smoothingAmount;
		// The Y axis uses half the distance, so over long gaps it eases more slowly than X.
		var shiftAmountY = delta * distanceYSmoothed * cameraSpeed;
		if (shiftAmountY > distanceY)
		{
			shiftAmountY = distanceY;
		}
		if (y < tileY)
		{
			y += shiftAmountY;
		} else if (y > tileY)
		{
			y -= shiftAmountY;
		}

		// special camera snapping. This will detect whether we are near (within snapDistance) of our goal, and snap tho it.
		// this is to deal with the "cannot smoothly animate, and will get infinitely closer to the goal but not quite reach it", default case.
		int snapXFinal = (int) Math.max(snapDistance, (shiftAmountX + 0.1));
		if (distanceX <= snapXFinal)
			x = tileX;

		int snapYFinal = (int) Math.max(snapDistance, (shiftAmountY + 0.1));
		if (distanceY <= snapYFinal)
			y = tileY;

		cameraManager.centerCamera(x, y);
		EventBus.fire(new CameraMovedEvent());

		if (x == tileX && y == tileY)
		{
			this.cameraSlideService.animationComplete();
			return true;
		}

		return false;
	}

	/**
	 * Completion is reported only through execute returning true.
	 */
	@Override
	public boolean isFinished()
	{
		return false;
	}
}
