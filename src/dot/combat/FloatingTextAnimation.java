/*
 * Moves its entity upward by delta each frame and, after 1.45 seconds, fades the custom renderer's
 * alpha linearly, returning true once 2.2 seconds have passed.
 */
package dot.combat;

import dot.engine.ITimerCommand;
import dot.engine.component.Entity;

public class FloatingTextAnimation implements ITimerCommand {

    private final float startTransparencyAt;
    private final float existTime;

	private double moved = 0;

    public FloatingTextAnimation() {
        this.startTransparencyAt = 1.45f;  // in seconds
        this.existTime = 2.2f;  // in seconds
    }

    @Override
    public boolean isFinished() {
        return false;
    }

	@Override
	public boolean execute(double delta, Entity parent) {

		double moveSpeed = delta * 1.0;

		parent.mapSpatialComponent.position.y -= moveSpeed;

		moved += delta;

		if (moved > existTime) {
			return true;
		}

		double remainder = moved - startTransparencyAt;

		if (remainder > 0) {
			float maxRemainder = existTime - startTransparencyAt;

			// At 1.825 seconds the remainder is 0.375 of a 0.75-second fade window, giving alpha
			// 0.5.
			float percentComplete = 1 - ((float) remainder / maxRemainder);

			parent.customRendererComponent.alpha = Math.min(1.0f, percentComplete);
		}

		return false;
	}

}
