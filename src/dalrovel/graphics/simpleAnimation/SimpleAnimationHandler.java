/*
 * Advances an active SimpleAnimation frame by frame from elapsed time, with pausing and a finished
 * state for non-repeating animations. setActiveAnimation must be called before update or
 * getActiveFrame.
 */
package dalrovel.graphics.simpleAnimation;

public class SimpleAnimationHandler
{
	private SimpleAnimation activeAnimation;
	private double timePassed;
	private int currentFrameIndex;
	private String activeAnimationName;
	private boolean finished = false;
	private boolean paused = false;

	public boolean isFinished()
	{
		return this.finished;
	}

	public SimpleAnimation getActiveAnimation()
	{
		return activeAnimation;
	}

	public SimpleAnimationFrame getActiveFrame()
	{
		return activeAnimation.getFrame(currentFrameIndex);
	}

	public void pause()
	{
		paused = true;
	}

	/**
	 * Setting the current animation again does not restart it; timePassed is reset only when switching to a different animation.
	 */
	public void setActiveAnimation(SimpleAnimation animation)
	{
		if (activeAnimation == animation)
		{
			return;
		}
		activeAnimation = animation;
		currentFrameIndex = 0;
		timePassed = 0;
		finished = false;
	}

	public void unpause()
	{
		paused = false;
	}

	public boolean update(double delta)
	{
		if (paused)
		{
			return false;
		}

		if (finished)
		{
			return false;
		}

		// Delta is scaled by 1000 to match the frame's sleep. With sleep 100 and delta 0.06, the
		// second call reaches 120 and advances, and the extra 20 is dropped when timePassed
		// resets. At most one frame advances per call.
		timePassed += delta * 1000;
		if (timePassed >= getActiveFrame().sleep)
		{
			timePassed = 0;

			currentFrameIndex++;
			if (currentFrameIndex >= activeAnimation.size())
			{
				if (activeAnimation.getRepeat())
				{
					currentFrameIndex = 0;
				}
				else
				{
					// A non-repeating animation stays on its last frame and stops advancing until
					// a different animation is set.
					currentFrameIndex --;
					finished = true;
					return false;
				}
			}

			// True means the frame changed on this call.
			return true;
		}

		return false;
	}


	public int getFrameIndex()
	{
		return currentFrameIndex;
	}
}
