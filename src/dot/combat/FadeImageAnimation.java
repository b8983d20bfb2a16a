package dot.combat;

import dot.engine.ITimerCommand;
import dot.engine.component.Entity;
import dot.engine.component.ImageRenderComponent;

/**
 * Fades image alpha linearly from startAlphaAt to 0 over totalTime seconds.
 */
public class FadeImageAnimation implements ITimerCommand {

    private final float startAlphaAt;
    private final float totalTime;

    private double passed = 0;

    public FadeImageAnimation(float startAlphaAt, int totalTimeInMillis) {
        this.startAlphaAt = startAlphaAt;
        // Milliseconds to seconds, so 500 becomes 0.5.
        this.totalTime = totalTimeInMillis / 1000f;
    }

    @Override
    public boolean isFinished() {
        // Completion is reported only through execute's return value.
        return false;
    }

	@Override
	public boolean execute(double delta, Entity parent) {
		passed += delta;

		boolean isFullyFinished = passed > totalTime;

		ImageRenderComponent imageRenderComponent = parent.imageRenderComponent;

		if (imageRenderComponent == null) {
			// With no image component, the command still ends at the same time.
			return isFullyFinished;
		}

		if (isFullyFinished) {
			imageRenderComponent.alpha = 0.0f;
		} else {
			// Calculate the fraction of the animation still remaining (between 0 and 1).
			float elapsedTimeRatio = 1 - (float) passed / totalTime;

			// Calculate the current alpha based on the initial alpha and the elapsed time ratio.
			// This scales the alpha value down as the animation progresses.
			float currentTransparency = startAlphaAt * elapsedTimeRatio;

			// Clamp the alpha value between 0 and 1 to avoid invalid alpha values.
			imageRenderComponent.alpha = Math.min(1.0f, Math.max(0.0f, currentTransparency));
		}

		return isFullyFinished;
	}

}
