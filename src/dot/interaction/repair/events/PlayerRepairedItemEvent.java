/*
 * Event holding the item stack the player just repaired.
 */
package dot.interaction.repair.events;

import dot.data.items.ItemStack;

public class PlayerRepairedItemEvent {

	public final ItemStack item;

	public PlayerRepairedItemEvent( ItemStack item ) {
		this.item = item;
	}
	
	
}
