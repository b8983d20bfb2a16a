/*
 * Carries the study book whose study the player cancelled.
 */
package dot.events;

import dot.data.items.InventoryItem;

public class PlayerStudyCancelEvent {

	public final InventoryItem studyBook;

	public PlayerStudyCancelEvent(InventoryItem studyBook) {
		this.studyBook = studyBook;
	}

}
