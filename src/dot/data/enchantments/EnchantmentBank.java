/*
 * Singleton bank of enchantments keyed by string, reached through instance.
 */
package dot.data.enchantments;

import dot.data.Bank;

public class EnchantmentBank extends Bank<String, Enchantment> {

	public static EnchantmentBank instance = new EnchantmentBank();

	private EnchantmentBank() {
	}

}
