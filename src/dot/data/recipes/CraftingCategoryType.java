/*
 * Immutable pairing of a category key with its localizable display name, both fixed at
 * construction.
 */
package dot.data.recipes;

import dalrovel.localization.LocalizableText;

/**
 * A type of crafting category.
 *
 */
public class CraftingCategoryType {

	public final String key;
	public final LocalizableText name;

	public CraftingCategoryType(String key, LocalizableText name) {
		this.key = key;
		this.name = name;
	}

}
