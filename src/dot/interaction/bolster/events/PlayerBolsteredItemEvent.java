/*
 * Event object that carries the item stack a player bolstered.
 */
package dot.interaction.bolster.events;

import dot.data.items.ItemStack;

public class PlayerBolsteredItemEvent
{
	public final ItemStack item;

	public PlayerBolsteredItemEvent(ItemStack item)
	{
		this.item = item;
	}
}
