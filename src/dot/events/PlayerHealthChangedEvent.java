/*
 * Marker event with a shared static instance, theEvent, and no data.
 */
package dot.events;

public class PlayerHealthChangedEvent {

	public static PlayerHealthChangedEvent theEvent = new PlayerHealthChangedEvent();

}
