/*
 * Keeps one shared registry of ISubscribes interactions keyed by lower-cased key. put returns any
 * entry it replaced, and get throws a RuntimeException for a key with no entry.
 */
package dot.data;

import dalrovel.ISubscribes;

import java.util.HashMap;

public class OverworldInteractions
{
	public static OverworldInteractions		instance	= new OverworldInteractions();
	public HashMap<String, ISubscribes>	map;

	private OverworldInteractions()
	{
		map = new HashMap<>();
	}

	public ISubscribes get(String key)
	{
		key = key.toLowerCase();
		ISubscribes i = map.get(key);

		if (i == null)
		{
			throw new RuntimeException("Unrecognized overworld interaction " + key);
		}

		return i;
	}

	public ISubscribes put(String key, ISubscribes interaction)
	{
		return map.put(key.toLowerCase(), interaction);
	}


}
