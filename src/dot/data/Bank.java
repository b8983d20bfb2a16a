/*
 * Generic keyed store that every concrete bank extends; each instance adds itself to the static
 * bankList when constructed. put lowercases String keys, and lookups try the exact key first and
 * then its lowercase form. get and ensureExists throw on a miss, while getSafe returns null and
 * getSafeWithWarning also logs.
 */
package dot.data;

import dot.GameContextService;
import dot.Logger;
import dot.services.IHasRequirements;
import dot.services.RequirementMissingException;

import dalrovel.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class Bank <K, T>
{
	/**
	 * Public, so writes made directly to this map skip the lowercasing that put applies.
	 */
	public HashMap<K, T> items =  new HashMap<K, T>();
	/**
	 * Holds every bank ever constructed, appended by the constructor.
	 */
	public static ArrayList<Bank<?, ?>> bankList = new ArrayList<>();
	
	protected Bank()
	{
		bankList.add(this);	
	}
	
	public void ensureExists(K key)
	{
		T item = items.get(key);
		if(item == null && key instanceof String)
		{
			item = items.get(((String)key).toLowerCase());
		}
		if (item == null)
		{
			throw new RuntimeException(this.getClass().getSimpleName() + " does not contain key '" + key + "'.");
		}
	}
	
	public boolean containsKey(K key)
	{
		return items.containsKey(key) || (key instanceof String && items.containsKey(((String)key).toLowerCase()));
	}

	@NotNull
	public T get(K key)
	{
		T item = items.get(key);
		if(item == null && key instanceof String)
		{
			String keyLower = ((String)key).toLowerCase();
			item = items.get(keyLower);
		}

		if (item == null)
		{
			throw new RuntimeException(this.getClass().getSimpleName() + " does not contain key '" + key + "'.");
		}
		return item;
	}

	
	public T getSafeWithWarning(K key)
	{
		T item = getSafe(key);
		if(item != null) return item;
		// Log so you know where it's getting stuck
		String className = this.getClass().getSimpleName();
		Logger.warning("Failed to get item. " +className+ " does not contain key '" + key + "'.");
		return null;
	}
	
	public T getSafe(K key)
	{
		if(key == null) return null;
		if(key == "") return null;
		T item = items.get(key);
		if(item == null && key instanceof String)
		{
			String keyLower = ((String)key).toLowerCase();
			item = items.get(keyLower);
		}
		return item;
	}
	
	/**
	 * Replacing a different item under the same key warns only while no game has been started or
	 * loaded yet; a null key is logged but still stored.
	 */
	public T put(K key, T item)
	{
		var service = GameContextService.serviceLocator;
		T existing = null;
		if(key instanceof String)
		{
			key = (K)((String)key).toLowerCase();
		}
		if(key == null)
		{
			Logger.warning("Key for the item " + item + " is null.");
		}
		existing = items.put(key, item);
		if (existing != null && existing != item)
		{
			if(service.newGameCount + service.loadGameCount > 0) {}
			else 
			{
				Logger.warning("Key '" + key + "' exists: " + existing + " / " + item);
			}
		}
		return item;
	}
	
	
	/**
	 * Uses the key exactly as given, with no lowercasing, and throws on a duplicate; it returns
	 * what HashMap.put returns, which is null here since the key was absent.
	 */
	public T putWithCheck(K key, T item)
	{
		if (this.items.containsKey(key))
		{
			throw new RuntimeException(key + " already exists");
		}
		return items.put(key, item);
	}
	
	public void clear()
	{
		items.clear();
	}
	
	/**
	 * Lowercases String keys first, then requires an exact match, throwing
	 * RequirementMissingException otherwise.
	 */
	public void checkRequirement(K key)
	{
		if(key instanceof String)
		{
			key = (K)((String)key).toLowerCase();
		}

		if (this.items.containsKey(key) == false)
		{
			throw new RequirementMissingException(getClass().getSimpleName() + " missing required item " + key);
		}
	}
	/**
	 * Tries the exact key first and falls back to its lowercase form only if nothing was removed.
	 */
	public void remove(K key)
	{
		if(items.remove(key) == null && key instanceof String)
		{
			items.remove(((String)key).toLowerCase());
		}
	}
	
	/**
	 * Asks every non-null item that implements IHasRequirements to check its own requirements;
	 * other items are skipped.
	 */
	public void checkRequirements()
	{
		for(T item : items.values())
		{
			if(item == null) continue;
			if(item instanceof IHasRequirements == false) continue;
			IHasRequirements hasReqs = (IHasRequirements)item;
			hasReqs.checkRequirements();
		}
		
	}
}
