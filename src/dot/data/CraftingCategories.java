/*
 * Singleton map from lowercase names to crafting categories; both put and get lowercase the key,
 * and get throws for an unknown name.
 */
package dot.data;

import dot.data.recipes.CraftingCategoryType;

import java.util.HashMap;

public class CraftingCategories
{
	public static CraftingCategories instance = new CraftingCategories();

	private CraftingCategories()
	{
	}

	public HashMap<String, CraftingCategoryType> map = new HashMap<String, CraftingCategoryType>();

	/**
	 * A null key throws NullPointerException from toLowerCase before the lookup.
	 */
	public CraftingCategoryType get(String key)
	{
		key = key.toLowerCase();
		CraftingCategoryType item = map.get(key);
		if (item == null)
		{
			throw new RuntimeException("Unrecognized crafting type " + key);
		}
		return item;
	}
	
	public CraftingCategoryType put(String key, CraftingCategoryType craftingCategory)
	{
		return map.put(key.toLowerCase(), craftingCategory);
	}
	
}
