/*
 * Timer command that counts its stored time down by each frame's delta and reports completion once
 * the remaining time is zero or below.
 */
package dalrovel;

import dot.engine.ITimerCommand;
import dot.engine.component.Entity;

public class CountdownTimer implements ITimerCommand
{
    public double time;

    public CountdownTimer(double time) {
        this.time = time;
    }

    @Override
    public boolean execute(double delta, Entity parent) {
        this.time -= delta;
        return isFinished();
    }

    @Override
    public boolean isFinished() {
        if(time > 0.0)
            return false;

        return true;
    }
}
