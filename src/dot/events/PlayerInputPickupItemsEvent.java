/*
 * Data-free event signalling a player input to pick up items.
 */
package dot.events;

public class PlayerInputPickupItemsEvent {

	public PlayerInputPickupItemsEvent() {
	}

}
