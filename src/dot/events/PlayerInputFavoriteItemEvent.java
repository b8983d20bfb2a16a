/*
 * Data-free event signalling an input to favorite an item.
 */
package dot.events;

public class PlayerInputFavoriteItemEvent {

	public PlayerInputFavoriteItemEvent() {
	}

}
