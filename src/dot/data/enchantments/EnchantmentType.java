/*
 * Enchantment rarity types, parsed from names and mapped to a numeric tier.
 */
package dot.data.enchantments;

import dot.Logger;

public enum EnchantmentType {
	Standard, Ancient, Legendary;

	/**
	 * Case-insensitive; unknown names return null.
	 */
	public static EnchantmentType fromString(String value) {
		switch (value.toLowerCase()) {
		case "standard":
			return EnchantmentType.Standard;
		case "ancient":
			return EnchantmentType.Ancient;
		case "legendary":
			return EnchantmentType.Legendary;
		default:
			break;
		}

		return null;
	}

	/**
	 * Standard, Ancient and Legendary give 1, 2 and 3; for any other value it logs and returns 0.
	 */
	public static double getTier(EnchantmentType type) {
		switch (type) {
		case Standard:
			return 1;
		case Ancient:
			return 2;
		case Legendary:
			return 3;
		default:
			Logger.information("Attempt get tier of unknown enchantment type " + type.toString());
			break;
		}

		return 0;
	}
}
