/*
 * Carries the inventory sort type that player input switched to.
 */
package dot.events;

import dot.items.PlayerInventorySortType;

public class PlayerInputSortChangedEvent {

	public final PlayerInventorySortType sortType;

	public PlayerInputSortChangedEvent(PlayerInventorySortType sortType) {
		this.sortType = sortType;
	}

}
