/*
 * Immutable event object whose only state is the ItemButton holding an ItemStack, exposed as a
 * public final field.
 */
package dot.gui.enchantselect.events;

import dot.data.items.ItemStack;
import dot.gui.inventory.ItemButton;

public class EnchantSelectClickItemEvent {

	public final ItemButton<ItemStack> item;
	
	public EnchantSelectClickItemEvent(ItemButton<ItemStack> item) {
		this.item = item;
	}
	
}
