/*
 * Timer command that reports itself finished on every check and every execute call.
 */
package dot.combat;

import dot.engine.ITimerCommand;
import dot.engine.component.Entity;

public class FinishedTimerCommand implements ITimerCommand {

    @Override
    public boolean execute(double delta, Entity parent) {
        return true;
    }

    @Override
    public boolean isFinished() {
        return true;
    }
}
