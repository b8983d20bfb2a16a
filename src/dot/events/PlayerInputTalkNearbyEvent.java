/*
 * Data-free event signalling input to talk to whoever is nearby.
 */
package dot.events;

public class PlayerInputTalkNearbyEvent {
	public PlayerInputTalkNearbyEvent() {
	}

}
