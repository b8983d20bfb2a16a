/*
 * Contract for a timed action that runs against an entity with the elapsed time and reports
 * through isFinished when it is done.
 */
package dot.engine;

import dot.engine.component.Entity;

public interface ITimerCommand {
    public boolean execute(double delta, Entity entity);
    public boolean isFinished();
}
