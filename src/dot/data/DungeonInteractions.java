/*
 * Singleton map from lowercase names to dungeon interaction subscribers; put and get both
 * lowercase the key, and get throws for an unknown name.
 */
package dot.data;

import dalrovel.ISubscribes;

import java.util.HashMap;

public class DungeonInteractions
{
	public static DungeonInteractions instance = new DungeonInteractions();

	private DungeonInteractions()
	{
	}

	public HashMap<String, ISubscribes> map = new HashMap<>();

	public ISubscribes get(String key)
	{
		key = key.toLowerCase();
		ISubscribes item = map.get(key);
		if (item == null)
		{
			throw new RuntimeException("Unrecognized dungeon interaction " + key);
		}
		return item;
	}

	public ISubscribes put(String key, ISubscribes interaction)
	{
		return map.put(key.toLowerCase(), interaction);
	}

}
