/*
 * Event object that carries the item stack a player salvaged.
 */
package dot.interaction.salvage.events;

import dot.data.items.ItemStack;

public class PlayerSalvagedItemEvent
{
	public final ItemStack item;

	public PlayerSalvagedItemEvent(ItemStack item)
	{
		super();
		this.item = item;
	}
}
