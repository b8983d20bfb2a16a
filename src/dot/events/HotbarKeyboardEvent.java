/*
 * Exposes one shared instance, theEvent, so posting it allocates no new object.
 */
package dot.events;

public class HotbarKeyboardEvent {
	public static final HotbarKeyboardEvent theEvent = new HotbarKeyboardEvent();
}
