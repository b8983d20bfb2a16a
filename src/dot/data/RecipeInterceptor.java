/*
 * Base class for a hook that changes crafting output. It is ordered by the dependency sort through
 * its key and its list of befores, both given in lower case. Subclasses implement execute, which
 * receives the recipe, the chosen crafting option, the station and the output list.
 */
package dot.data;

import dot.data.items.ItemStack;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeCraftingOption;

import dalrovel.IDependencySortable;
import dalrovel.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

public abstract class RecipeInterceptor implements IDependencySortable<String, Integer>
{
	public ArrayList<String>		befores	= new ArrayList<>();
	public String					key;

	public RecipeInterceptor(String key)
	{
		this.key = key;
	}

	public RecipeInterceptor(String key, String[] befores)
	{
		this(key);

		if (befores != null)
		{
			// Entries are stored lower-cased. A null array keeps the empty list that the field
			// starts with.
			this.befores = Arrays.stream(befores).map(String::toLowerCase).collect(Collectors.toCollection(ArrayList::new));
		}
	}

	public String getDependencyKey()
	{
		String key = StringUtils.toLowerCase(this.key);
		return key;
	}

	public String[] getDependencies()
	{
		// Lower-cases the entries again, so the sort sees lower-case names even if befores was
		// changed directly.
		return befores.stream().map(StringUtils::toLowerCase).toArray(String[]::new);
	}

	public abstract void execute(Recipe recipe, RecipeCraftingOption inputOption, CraftingStationType station, ArrayList<ItemStack> output);
}
