/*
 * Data-free event signalling a change to the player's shield.
 */
package dot.events;

public class PlayerShieldChangedEvent {

	public PlayerShieldChangedEvent() {
	}

}
