/*
 * Carries the study book the player started studying.
 */
package dot.events;

import dot.data.items.InventoryItem;

public class PlayerStudyStartEvent {

	public final InventoryItem studyBook;

	public PlayerStudyStartEvent(InventoryItem studyBook) {
		this.studyBook = studyBook;
	}

}
