/*
 * Chain step result whose completion is decided entirely by a timer command the caller supplies.
 */
package dot.chaining.results;

import dot.engine.ITimerCommand;

public class TimerChainItemResult implements ChainItemResult {
    private final ITimerCommand timerCommand;

    public TimerChainItemResult(ITimerCommand timerCommand){
        this.timerCommand = timerCommand;
    }
    @Override
    public boolean isFinished() {
        // The command must be non-null, since it is queried on every poll.
        return timerCommand.isFinished();
    }
}
