package dot.quests.builder;

import dot.GameContextService;

/**
 * Unlike ICondition, this also receives the fired event, so it can reject based on the event's
 * contents.
 */
public interface IEventCondition<T> {
	/**
	 * Return true if the condition passes or false at any point to reject it.
	 */
	public abstract boolean test(GameContextService service, T event);
}
