/*
 * Counts a hit splash's remaining time down on each timer tick, fading the splash image near the
 * end and then removing it from the target's life component.
 */
package dot.combat;

import dot.engine.ITimerCommand;
import dot.engine.component.Entity;

public class HitSplashAnimation implements ITimerCommand {

	private final float startTransparencyAt = 0.35f;

	public float time;
	public Entity target;

	public HitSplashAnimation(float time, Entity target) {
		this.time = time;
		this.target = target;
	}

	@Override
	public boolean isFinished() {
		if (this.time <= 0) {
			return true;
		}

		return false;
	}

	@Override
	public boolean execute(double delta, Entity parent) {
		this.time -= delta;

		if (this.time <= 0) {
			// Returning true here marks the command done once removal has happened, matching
			// isFinished.
			target.lifeComponent.removeHitSplash(parent);
			return true;
		}

		// Alpha stays 1 until the last 0.35 of time, then fades linearly. At time 0.175 the alpha
		// is 0.5.
		float percentComplete = time / startTransparencyAt;

		// Math.min keeps alpha at 1 while more than 0.35 remains.
		parent.imageRenderComponent.alpha = Math.min(1, percentComplete);

		return false;
	}

}
