/*
 * Holds three potency slots for one item type, each starting null.
 */
package dot.data.enchantments;

public class EnchantmentItem {
	public EnchantmentItemPotency[] potencies;
	{
		potencies = new EnchantmentItemPotency[3];
	}
}
