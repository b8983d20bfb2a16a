/*
 * A timer step that lowers duration by half the speed-adjusted delta each frame and keeps going
 * below zero until it reaches -blackHold.
 */
package dot.gamestate.transition.blackout;

import dot.data.debug.GameSettings;
import dot.engine.ITimerCommand;
import dot.engine.component.Entity;
import dot.gui.BlackFadeOverlay;

public class BlackoutAnimationLong implements ITimerCommand {
	private final BlackFadeOverlay blackFadeOverlay;
	public float duration = 1.1f;
	public float blackHold = 3f;

	public BlackoutAnimationLong(
		BlackFadeOverlay blackFadeOverlay
	) {
		this.blackFadeOverlay = blackFadeOverlay;
	}

	@Override
	public boolean execute(double delta, Entity parent) {
		delta /= GameSettings.gameSpeed;
		duration -= delta / 2.0d;
		blackFadeOverlay.fadeAmount = duration;
		// With the defaults, duration falls from 1.1 to -3, a span of 4.1, which takes 8.2 units
		// of delta at game speed 1.
		return duration <= -blackHold;
	}

	@Override
	public boolean isFinished() {
		return duration <= -blackHold;
	}
}
