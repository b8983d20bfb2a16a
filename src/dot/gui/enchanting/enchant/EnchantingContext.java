/*
 * Holds the current enchanting selections as mutable public fields, shared by every pane given the
 * same instance.
 */
package dot.gui.enchanting.enchant;

import dot.data.enchantments.Enchantment;
import dot.data.enchantments.EnchantmentItemPotency;
import dot.data.enchantments.EnchantmentPotency;
import dot.data.items.InventoryItem;

public class EnchantingContext {
	public InventoryItem selectedItem;
	public Enchantment selectedEnchantment;
	public EnchantmentPotency selectedPotency;
	public EnchantmentItemPotency selectedItemPotency;
}
