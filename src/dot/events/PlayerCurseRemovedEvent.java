/*
 * Reuses one shared, data-free instance, theEvent, for every post.
 */
package dot.events;

public class PlayerCurseRemovedEvent {
	public static final PlayerCurseRemovedEvent theEvent = new PlayerCurseRemovedEvent();
}
