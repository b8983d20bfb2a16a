/*
 * Factory interface whose create method returns an ITimerCommand.
 */
package dot.engine;

public interface ITimerCreateCommand {
    public ITimerCommand create();
}
