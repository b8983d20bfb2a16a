/*
 * Keeps an ordered list of timed frames with a repeat flag and offsets; SimpleAnimationHandler
 * steps through it.
 */
package dalrovel.graphics.simpleAnimation;

import dalrovel.physics.Vector2D;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class SimpleAnimation
{

	private final ArrayList<SimpleAnimationFrame> frames;
	private boolean singleFrame = true;
	public int hitSplashOffSet;
	public boolean repeat = true;
	public Vector2D offSet;


	public SimpleAnimation()
	{
		frames = new ArrayList<>();
		offSet = new Vector2D();
	}


	public void addFrame(SimpleAnimationFrame frame)
	{
		frames.add(frame);

		// singleFrame stays true for zero or one frame and turns false for good once a second
		// frame is added.
		if (frames.size() > 1)
		{
			singleFrame = false;
		}
	}

	public SimpleAnimationFrame getFrame(int frame)
	{
		return frames.get(frame);
	}

	public boolean getRepeat()
	{
		return repeat;
	}

	public Vector2D getOffset()
	{
		return offSet;
	}

	public boolean isSingleFrame()
	{
		return singleFrame;
	}

	public void setRepeat(boolean repeat)
	{
		this.repeat = repeat;
	}

	public int size()
	{
		return frames.size();
	}


	public int getTotalTime()
	{
		// Sums every frame's sleep, e.g. frames of 100 and 150 give 250.
		return frames.stream().collect(Collectors.summingInt(x -> x.sleep));
	}

}
