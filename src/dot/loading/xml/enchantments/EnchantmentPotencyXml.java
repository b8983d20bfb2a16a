/*
 * Gives one tier of an enchantment with its required level and ingredient text.
 */
package dot.loading.xml.enchantments;

import java.io.Serializable;

public class EnchantmentPotencyXml implements Serializable {
	private static final long serialVersionUID = -6289335726337798687L;
	
	public int tier;
	public int requiredLevel;
	public String ingredients;
}
