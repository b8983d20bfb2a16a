/*
 * Carries the cursed stack; ApplyItemCurse fires it only when the player's item is cursed.
 */
package modules.core.events;

import dot.data.items.ItemStack;

public class PlayerItemCursedEvent {
	public final ItemStack item;
	
	public PlayerItemCursedEvent(ItemStack item) {
		this.item = item;
	}
}
