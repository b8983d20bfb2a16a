/*
 * Exposes a shared instance, theEvent. That static field is not final and can be reassigned.
 */
package dot.events;

public class PlayerEnergyChangedEvent {
	public static PlayerEnergyChangedEvent theEvent = new PlayerEnergyChangedEvent();
}
