/*
 * Lists the equipment and weapon categories an enchantment can target, with conversion from
 * lowercase names and to display text. Weapon subcategories get their display text through
 * JavaScanner.M, while the other constants fall back to their own names. Parsing accepts
 * snake-case names and returns null when nothing matches.
 */
package dot.data.enchantments;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;

public enum EnchantmentItemType {
	Head, Chest, Gloves, Legs, Boots, Weapon, Shield, Ring, Necklace, WeaponBludgeon, WeaponMelee, WeaponBladed,
	WeaponUnarmed, Weapon1h, Weapon2h, WeaponRanged;

	/**
	 * Only the seven weapon subcategories pass a label through JavaScanner.M, e.g. Weapon1h uses
	 * "1H Weapon"; Head, Ring and the other constants fall through to the default.
	 */
	public static String toString(EnchantmentItemType value) {
		switch (value) {
		case WeaponBludgeon:
			return JavaScanner.M("Bludgeon Weapon");
		case WeaponMelee:
			return JavaScanner.M("Melee Weapon");
		case WeaponBladed:
			return JavaScanner.M("Bladed Weapon");
		case WeaponUnarmed:
			return JavaScanner.M("Fist Weapon");
		case Weapon1h:
			return JavaScanner.M("1H Weapon");
		case Weapon2h:
			return JavaScanner.M("2H Weapon");
		case WeaponRanged:
			return JavaScanner.M("Ranged Weapon");
		default:
			break;
		}
		
		// Plain constant name, e.g. Ring becomes "Ring".
		return "" + value;
	}

	/**
	 * Matches case-insensitively, e.g. "WEAPON_1H" gives Weapon1h; an unmatched name returns null,
	 * and a null argument throws at toLowerCase.
	 */
	public static EnchantmentItemType fromString(String value) {
		EnchantmentItemType type = null;

		switch (value.toLowerCase()) {
		case "head":
			// The basic slots pass the constant through JavaScanner.M, while the weapon
			// subcategories below are assigned directly.
			type = JavaScanner.M(EnchantmentItemType.Head);
			break;
		case "chest":
			type = JavaScanner.M(EnchantmentItemType.Chest,
					GameContextService.LocalizationDescription.__description__("Equipment slot and the corresponding body part."));
			break;
		case "legs":
			type = JavaScanner.M(EnchantmentItemType.Legs);
			break;
		case "boots":
			type = JavaScanner.M(EnchantmentItemType.Boots);
			break;
		case "gloves":
			type = JavaScanner.M(EnchantmentItemType.Gloves);
			break;
		case "weapon":
			type = JavaScanner.M(EnchantmentItemType.Weapon);
			break;
		case "shield":
			type = JavaScanner.M(EnchantmentItemType.Shield);
			break;
		case "ring":
			type = JavaScanner.M(EnchantmentItemType.Ring);
			break;
		case "necklace":
			type = JavaScanner.M(EnchantmentItemType.Necklace);
			break;
		case "weapon_bludgeon":
			type = EnchantmentItemType.WeaponBludgeon;
			break;
		case "weapon_bladed":
			type = EnchantmentItemType.WeaponBladed;
			break;
		case "weapon_unarmed":
			type = EnchantmentItemType.WeaponUnarmed;
			break;
		case "weapon_1h":
			type = EnchantmentItemType.Weapon1h;
			break;
		case "weapon_2h":
			type = EnchantmentItemType.Weapon2h;
			break;
		case "weapon_ranged":
			type = EnchantmentItemType.WeaponRanged;
			break;
		case "weapon_melee":
			type = EnchantmentItemType.WeaponMelee;
			break;
		}

		return type;
	}
}
