/*
 * Registers recipe interceptors by lower-cased key and runs every one of them on a craft in the
 * order DependencySort derives from their befores. That order is cached, and each put drops the
 * cache so the next use sorts again.
 */
package dot.data;

import dot.data.items.ItemStack;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeCraftingOption;

import dalrovel.DependencySort;

import java.util.ArrayList;
import java.util.HashMap;

public class RecipeInterceptors
{
	public static RecipeInterceptors			instance	= new RecipeInterceptors();
	public HashMap<String, RecipeInterceptor>	map;
	public ArrayList<RecipeInterceptor>		cachedApplicationOrder	= null;

	private RecipeInterceptors()
	{
		map = new HashMap<>();
	}

	public RecipeInterceptor get(String key)
	{
		key = key.toLowerCase();
		RecipeInterceptor i = map.get(key);

		if (i == null)
		{
			throw new RuntimeException("Unrecognized recipe interceptor " + key);
		}

		return i;
	}

	public RecipeInterceptor put(RecipeInterceptor recipeInterceptor)
	{
		// Dropping the cached order makes the next getApplicationOrder include this interceptor; a
		// stale order would leave it out.
		cachedApplicationOrder = null;
		return map.put(recipeInterceptor.key.toLowerCase(), recipeInterceptor);
	}

	public ArrayList<RecipeInterceptor> getApplicationOrder()
	{
		if(cachedApplicationOrder == null)
		{
			// Sorts only when no order is cached, so repeated crafts reuse one sorted list until
			// the next put.
			cachedApplicationOrder = DependencySort.sortToList(map.values());
		}
		return cachedApplicationOrder;
	}

	public void apply(Recipe recipe, RecipeCraftingOption inputOption, CraftingStationType station, ArrayList<ItemStack> output)
	{
		ArrayList<RecipeInterceptor> applicationOrder = getApplicationOrder();

		// Every interceptor gets the same output list, so each one sees the changes made by those
		// before it.
		for (RecipeInterceptor interceptor : applicationOrder)
		{
			interceptor.execute(recipe, inputOption, station, output);
		}
	}
}
