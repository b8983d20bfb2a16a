/*
 * Event holding the enchantment involved, exposed as a final field for subscribers.
 */
package modules.core.events;

import dot.data.enchantments.Enchantment;

public class PlayerEnchantmentLearnedEvent {

	public final Enchantment enchantment;
	
	public PlayerEnchantmentLearnedEvent(Enchantment enchantment) {
		this.enchantment = enchantment;
	}
	
}
