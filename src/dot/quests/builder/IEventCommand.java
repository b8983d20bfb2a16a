/*
 * Callback run with the game context and the event that fired.
 */
package dot.quests.builder;

import dot.GameContextService;

public interface IEventCommand<T> {
	public abstract void execute(GameContextService service, T event);
}
