package dot.data.recipes;

import dot.data.items.ItemData;

/**
 * An item amount used for a recipe. Could be used as an ingredient or as the resulting output item.
 *
 */
public class RecipeComponent {

	/**
	 * Used both in ingredient lists and as a crafting option's output.
	 */
	public ItemData item;
	public int amount;

}
