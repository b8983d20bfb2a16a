/*
 * Drives a looping frame counter for the highlight-path border animation.
 * preparePathAnimationTimer registers a never-saved timer entity flagged "pathTimer" that never
 * finishes. Each tick, that entity passes the elapsed delta to updatePathAnimationTimer, and
 * callers read the current frame through getFrameAt.
 */
package dot.controls;

import dot.GameContextService;
import dot.engine.EntityManager;
import dot.engine.ITimerCommand;
import dot.engine.component.Entity;
import dot.engine.component.TimerComponent;

import dalrovel.StringUtils;

/**
* Handles animation of animating highlight path borders.
*/
public class HighlightPathAnimationService
{
	private final GameContextService service;

	private double pathArtTimer;
	private int pathArtTimeFrame;

	public HighlightPathAnimationService(GameContextService context)
	{
		this.service = context;
	}

	public void preparePathAnimationTimer()
	{
		String timerEntityFlag = "pathTimer";

		boolean exists = EntityManager.instance.getTimerEntities()
						.stream().anyMatch(x -> StringUtils.isEqual(x.flag, timerEntityFlag));
		// Skipping when a timer with this flag already exists stops repeated calls from adding a
		// second ticking timer.
		if (exists)
		{
			return;
		}

		Entity pathTimerEntity = new Entity();
		pathTimerEntity.timerComponent = new TimerComponent(new ITimerCommand()
		{
			@Override
			public boolean execute(double delta, Entity timerEntity)
			{
				updatePathAnimationTimer(delta);
				return false;
			}

			@Override
			public boolean isFinished()
			{
				return false; // false means that the timer entity will loop forever
			}
		}, true);
		pathTimerEntity.neverSave = true;
		pathTimerEntity.flag = timerEntityFlag;

		EntityManager.instance.addEntity(pathTimerEntity);
	}

	public int getFrameAt()
	{
		return pathArtTimeFrame;
	}

	private void updatePathAnimationTimer(double delta)
	{
		double frameSpeed = 0.170;
		int maxFrame = 6;

		pathArtTimer += delta;
		// Each whole 0.170-second interval advances one frame and the remainder carries over. For
		// example, a delta of 0.4 from zero advances two frames and leaves 0.06. Frames run 0 to
		// 6, then wrap to 0.
		while (pathArtTimer > frameSpeed)
		{
			pathArtTimer -= frameSpeed;
			pathArtTimeFrame++;
			if (pathArtTimeFrame > maxFrame)
			{
				pathArtTimeFrame = 0;
			}
		}
	}
}
