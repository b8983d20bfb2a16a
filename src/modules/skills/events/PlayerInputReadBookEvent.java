/*
 * Event carrying the inventory item the player asked to read.
 */
package modules.skills.events;

import dot.data.items.InventoryItem;

public class PlayerInputReadBookEvent
{
	public final InventoryItem item;
	
	public PlayerInputReadBookEvent(InventoryItem item)
	{
		this.item = item;
	}
}
