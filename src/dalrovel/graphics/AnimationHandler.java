/*
 * Plays an Animation by advancing a frame index once elapsed time reaches the current frame's
 * sleep, then looping or stopping by the animation's repeat flag. Callers choose the animation
 * with setActiveAnimation, call update with seconds each tick and read getActiveFrame. On
 * serialization only the animation's key follows the default fields, and reading looks it up in
 * ImageBank, picking the standard, left or right variant by animationType.
 */
package dalrovel.graphics;

import dot.data.ImageBank;
import dot.render.AnimationContext;

import dalrovel.Logger;
import dalrovel.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AnimationHandler implements Serializable {
	private static final long serialVersionUID = 4096670420459084230L;
	public static final int MINIMUM_PACE_VARIANCE = -10;
	public static final int MAXIMUM_PACE_VARIANCE = 10;
	/**
	 * Transient, so it is rebuilt in readObject from the saved key rather than written out.
	 */
	private transient Animation activeAnimation;
	public AnimationType animationType;
	private double timePassed;
	private int currentFrameIndex;
	private String activeAnimationName;
	public boolean finished;
	public boolean paused;
	private int paceVariance = 0;

	public AnimationHandler() {
		finished = false;
		paused = false;
	}

	public boolean isFinished() {
		return finished;
	}

	public Animation getActiveAnimation() {
		return activeAnimation;
	}

	public AnimationFrame getActiveFrame() {
		if (activeAnimation == null) {
			return null;
		}
		return activeAnimation.getFrame(currentFrameIndex);
	}

	public void pause() {
		paused = true;
	}

	public void setActiveAnimation(Animation animation, AnimationType type) {
		// Passing the already active animation keeps its frame and time, so callers can set it
		// every tick; the type is then left unchanged too.
		if (activeAnimation == animation) {
			return;
		}

		activeAnimation = animation;

		currentFrameIndex = 0;
		timePassed = 0;
		finished = false;
		animationType = type;
		
		// With paceVariance, playback starts at the index Utils.randIndex gives for the frame
		// count instead of 0.
		if(activeAnimation.paceVariance) {
			var frameCount = activeAnimation.frameCount();
			currentFrameIndex = Utils.randIndex(frameCount);
		}
	}

	public void unpause() {
		paused = false;
	}

	/**
	 * @param delta Time since last update in seconds.
	 * @return Whether the animation advanced to another frame.
	 */
	public boolean update(double delta) {
		if (paused) {
			return false;
		}

		if (finished) {
			return false;
		}

		if (activeAnimation == null) {
			finished = true;
			return false;
		}
		
		// paceVariance moves by Utils.randInt(-1, 1) each update and is clamped to -10..10, so one
		// second of delta adds between 990 and 1010 ms.
		if(activeAnimation.paceVariance) {
			paceVariance += Utils.randInt(-1, 1);
			if(paceVariance < MINIMUM_PACE_VARIANCE) {
				paceVariance = MINIMUM_PACE_VARIANCE;
			}else if(paceVariance > MAXIMUM_PACE_VARIANCE) {
				paceVariance = MAXIMUM_PACE_VARIANCE;
			}
			timePassed += delta * (1000 + paceVariance);
		}else {
			timePassed += delta * 1000;
		}

		boolean animationUpdated = false;
		if (timePassed >= getActiveFrame().sleep) {
			animationUpdated = true;
			// Time resets to 0 rather than keeping the excess, so one update advances at most one
			// frame even if delta spans several sleeps.
			timePassed = 0;

			currentFrameIndex++;
			if (currentFrameIndex >= activeAnimation.size()) {

				// A non-repeating animation steps back to its last frame, keeping getActiveFrame
				// in range, and reports false even though time ran out.
				if (activeAnimation.getRepeat() == false) {
					currentFrameIndex--;
					finished = true;
					return false;
				} else {
					currentFrameIndex = 0;
				}
			}
		}

		return animationUpdated;
	}

	// Load custom logic
	private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
		input.defaultReadObject();

		String animationKey = input.readUTF();

		// An empty key means nothing was active when saved; activeAnimation stays null, so the
		// first update marks the handler finished.
		if(animationKey.equals("")) {
			Logger.information("Attempt to load null key animation");
			return;
		}
		
		AnimationContext animation = ImageBank.instance.getAnimationSafe(animationKey);
		
		if (animation == null) {
			Logger.information("Failed to find " + animationKey + "animation. Game was saved with temp animation still active?");

			return;
		} else {
			// setActiveAnimation resets the index and time read by defaultReadObject, so restored
			// playback restarts rather than resuming the saved frame.
			switch (animationType) {
				case Standard:
					setActiveAnimation(animation.standard, AnimationType.Standard);
				break;
				case Left:
					setActiveAnimation(animation.left, AnimationType.Left);
				break;
				case Right:
					setActiveAnimation(animation.right, AnimationType.Right);
				break;
			}
		}
	}

	// Save custom logic
	private void writeObject(ObjectOutputStream output) throws IOException {
		output.defaultWriteObject();

		Animation animation = getActiveAnimation();

		if (animation == null) {
			Logger.information("Attempt to save null key animation");
			output.writeUTF("");
		} else if (animation.key == null) {
			Logger.information("Attempt to save null key animation");
			output.writeUTF("");
		} else {
			output.writeUTF(animation.key);
		}
	}

	public static enum AnimationType {
		Standard,
		Left,
		Right,
	}
}
