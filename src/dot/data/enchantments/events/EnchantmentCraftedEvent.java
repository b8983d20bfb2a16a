/*
 * Empty class with no fields or behavior.
 */
package dot.data.enchantments.events;

public class EnchantmentCraftedEvent {
}
