/*
 * Fades the parent's image in from transparent to opaque over the given time. The alpha is the
 * elapsed fraction, clamped to 0 to 1. Once the time is exceeded, the alpha is set to 1 and
 * execute returns true.
 */
package dot.combat;

import dot.engine.ITimerCommand;
import dot.engine.component.Entity;

public class ReverseFadeImageAnimation implements ITimerCommand {

    private final float totalTime;
    private double passed = 0d;

    public ReverseFadeImageAnimation(int totalTimeInMillis) {
        // Milliseconds become seconds, so 500 gives 0.5.
        totalTime = totalTimeInMillis / 1_000f;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public boolean execute(double delta, Entity parent) {
        passed += delta;
        if (passed > totalTime) {
            parent.imageRenderComponent.alpha = 1f;
            return true;
        }

        float elapsedTimeRatio = (float) passed / totalTime;
        float currentTransparency = elapsedTimeRatio;
        parent.imageRenderComponent.alpha = Math.min(1, Math.max(0, currentTransparency));
        return false;
    }

}
