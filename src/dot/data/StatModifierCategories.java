/*
 * Registry of stat categories keyed by lower-cased key. get throws for an unknown key, and put
 * throws on a key that is already present, so clear must run before the same categories are
 * registered again.
 */
package dot.data;

import java.util.HashMap;

public class StatModifierCategories
{
	public static StatModifierCategories				instance	= new StatModifierCategories();
	public HashMap<String, StatModifierCategory>		map;

	private StatModifierCategories()
	{
		map = new HashMap<>();
	}

	public void clear()
	{
		map.clear();
	}
	
	public StatModifierCategory get(String key)
	{
		key = key.toLowerCase();
		StatModifierCategory category = map.get(key);

		if (category == null)
		{
			throw new RuntimeException("Unrecognized stat category " + key);
		}

		return category;
	}

	public StatModifierCategory put(StatModifierCategory statModifierCategory)
	{
		// The check ignores case, so "Speed" and "speed" count as duplicates.
		if (map.containsKey(statModifierCategory.key.toLowerCase()))
		{
			throw new RuntimeException("Duplicate stat category " + statModifierCategory.key);
		}

		return map.put(statModifierCategory.key.toLowerCase(), statModifierCategory);
	}
}
