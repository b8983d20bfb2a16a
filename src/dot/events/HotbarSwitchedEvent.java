/*
 * Exposes one shared instance, theEvent, reused for every post.
 */
package dot.events;

public class HotbarSwitchedEvent {
	public static final HotbarSwitchedEvent theEvent = new HotbarSwitchedEvent();
}
