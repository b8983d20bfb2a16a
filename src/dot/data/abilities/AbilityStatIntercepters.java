/*
 * Holds one shared registry of stat intercepters keyed by lower-cased key, so get ignores case and
 * throws on any unknown key.
 */
package dot.data.abilities;

import java.util.HashMap;

public class AbilityStatIntercepters
{
	public static AbilityStatIntercepters instance = new AbilityStatIntercepters();

	public HashMap<String, AbilityStatIntercepter> map;

	private AbilityStatIntercepters()
	{
		map = new HashMap<>();
	}


	public AbilityStatIntercepter get(String key)
	{
		key = key.toLowerCase();

		AbilityStatIntercepter item = map.get(key);

		if (item == null)
		{
			throw new RuntimeException("Unrecognized stat intercepter "+key);
		}

		return item;
	}

	public AbilityStatIntercepter put(AbilityStatIntercepter itemStatIntercepter)
	{
		// A later intercepter whose key differs only in case replaces the earlier one, which is
		// returned; otherwise null is returned.
		return map.put(itemStatIntercepter.key.toLowerCase(),itemStatIntercepter);
	}
}
