package dot.data.recipes;

import dot.data.Bank;

import java.util.List;
import java.util.stream.Collectors;

public class RecipeBank extends Bank<String, Recipe> {

	public static RecipeBank instance = new RecipeBank();

	/**
	 * @param itemKey
	 * @return A list of recipes that use the indicated ingredient item.
	 */
	public List<Recipe> getRecipesForItem(String itemKey) {
		// Scans every recipe on each call. Only ingredients are matched, not outputs, and
		// ingredients with a null item are skipped.
		return this.items.values().stream().filter(r -> {

			var matchesRecipe = r.craftingOptions.stream().anyMatch(o -> {
				return o.ingredients.stream().anyMatch(c -> c.item != null && c.item.is(itemKey));
			});
			return matchesRecipe;
		}).collect(Collectors.toList());
	}

}
