/*
 * Event carrying the inventory item to drink as a potion, with optional item data; the
 * one-argument constructor leaves the item data null.
 */
package modules.skills.events;

import dot.data.items.InventoryItem;
import dot.data.items.ItemData;

public class PlayerInputConsumePotionEvent
{
	public final ItemData itemData;
	public final InventoryItem item;
	
	public PlayerInputConsumePotionEvent(ItemData itemData, InventoryItem item)
	{
		this.itemData = itemData;
		this.item = item;
	}
	
	public PlayerInputConsumePotionEvent(InventoryItem item)
	{
		this(null, item);
	}
}
