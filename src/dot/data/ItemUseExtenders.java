/*
 * Keeps one shared registry of ItemUseExtender objects keyed by their lower-cased key. put
 * replaces any entry with the same key and returns it, and get throws a RuntimeException for a key
 * that has no entry.
 */
package dot.data;

import java.util.HashMap;

public class ItemUseExtenders
{
	public static ItemUseExtenders	instance	= new ItemUseExtenders();
	public HashMap<String, ItemUseExtender>	map;

	private ItemUseExtenders()
	{
		map = new HashMap<>();
	}

	public ItemUseExtender get(String key)
	{
		key = key.toLowerCase();
		ItemUseExtender i = map.get(key);

		if (i == null)
		{
			throw new RuntimeException("Unrecognized use intercepter " + key);
		}

		return i;
	}

	public ItemUseExtender put(ItemUseExtender itemUseIntercepter)
	{
		return map.put(itemUseIntercepter.key.toLowerCase(), itemUseIntercepter);
	}
	
}
