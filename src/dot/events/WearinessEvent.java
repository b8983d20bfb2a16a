/*
 * Abstract base that pairs an isValid check with an execute action over the game context.
 */
package dot.events;

import dot.GameContextService;

public abstract class WearinessEvent {

	public abstract void execute(GameContextService service);

	public abstract boolean isValid(GameContextService service);
}
