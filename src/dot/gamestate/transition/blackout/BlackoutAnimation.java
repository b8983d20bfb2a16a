/*
 * A timer step that lowers duration from 1.1 to zero and writes it into the overlay's fadeAmount
 * every frame. Delta is divided by game speed and then multiplied by fadeSpeed.
 */
package dot.gamestate.transition.blackout;

import dot.data.debug.GameSettings;
import dot.engine.ITimerCommand;
import dot.engine.component.Entity;
import dot.gui.BlackFadeOverlay;

public class BlackoutAnimation implements ITimerCommand {
	private final double fadeSpeed;
	private final BlackFadeOverlay blackFadeOverlay;
	public float duration;

	public BlackoutAnimation(
		BlackFadeOverlay blackFadeOverlay,
		double fadeSpeed
	) {
		this.fadeSpeed = fadeSpeed;
		this.duration = 1.1f;
		this.blackFadeOverlay = blackFadeOverlay;
	}

	@Override
	public boolean execute(double delta, Entity parent) {
		delta /= GameSettings.gameSpeed;
		delta *= fadeSpeed;

		// The rate depends on duration: a quarter rate above 0.8, full rate from 0.5 to 0.8, and
		// 1.25 times rate below 0.5. With a scaled delta of 0.1, each step removes 0.025, 0.1 or
		// 0.125.
		if (duration < 0.5d) {
			duration -= delta / 0.8f;
		} else if (duration < 0.8d) {
			duration -= delta;
		} else {
			duration -= delta / 4.0d;
		}

		blackFadeOverlay.fadeAmount = duration;
		return duration <= 0d;
	}

	@Override
	public boolean isFinished() {
		return duration <= 0d;
	}
}
