/*
 * Describes one enchantment by type, name and key, holds its per-item-type entries in
 * supportedItems plus three potency slots, and orders enchantments by type, then name, then key.
 */
package dot.data.enchantments;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class Enchantment implements Comparable<Enchantment> {
	public String name;
	public LocalizableText nameText;
	public String key;
	public EnchantmentType type;
	public HashMap<EnchantmentItemType, EnchantmentItem> supportedItems;
	/**
	 * Fixed at three slots, each null until assigned.
	 */
	public EnchantmentPotency[] potencies = new EnchantmentPotency[3];
	public boolean isUnique;

	public Enchantment() {
		supportedItems = new HashMap<EnchantmentItemType, EnchantmentItem>();
	}

	@Override
	public int compareTo(Enchantment other) {
		return comparator.compare(this, other);
	}

	public static final Comparator<Enchantment> baseComparator = Comparator.comparing((Enchantment quest) -> quest.type)
			.thenComparing(quest -> quest.name).thenComparing(quest -> quest.key);
	/**
	 * A null Enchantment sorts before any non-null one; compareTo delegates here.
	 */
	public static final Comparator<Enchantment> comparator = Comparator.nullsFirst(baseComparator);

	/**
	 * Returns the entry for the first listed type that supportedItems holds, e.g. [Ring, Weapon]
	 * with only Weapon supported yields the Weapon entry; null if none match.
	 */
	public EnchantmentItem getValidPotency(ArrayList<EnchantmentItemType> enchantmentTypes) {
		for (EnchantmentItemType enchantmentType : enchantmentTypes) {
			EnchantmentItem matching = supportedItems.get(enchantmentType);

			if (matching != null) {
				return matching;
			}
		}

		return null;
	}
}
